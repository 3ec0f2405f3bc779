/*
 * Tests the by-CD tabs under Robolectric against the local test server running version 1.0. Setup
 * signs in and opens the pager, then waits until tab 2 has recorded its default values in MyApp.
 * Tests pick spinner options with choose, which waits until MyApp holds the choice. They move
 * between pages with showTab and read result lists with listUnder, which waits for the list's
 * header to appear. Every server call is asynchronous, so each check follows a TestServer.waitFor
 * that runs the main looper until the expected state appears.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.lanmeren.hematodiagnosis.MyApp;
import ir.lanmeren.hematodiagnosis.R;
import ir.lanmeren.hematodiagnosis.TestServer;
import ir.lanmeren.hematodiagnosis.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ByCD_TabActivityTest {
    /**
     * These are positions in a spinner's option list. The tests expect position 2 to read Dim on
     * spinner 0 and Positive on spinner 13, and position 1 to read Negative on spinner 13.
     */
    private static final int NEGATIVE = 1, POSITIVE = 2, DIM = 2;
    private MyApp app;
    private ByCD_TabActivity tabs;

    @Before
    public void signInAndOpenTabs() throws Exception {
        TestServer.use("1.0");
        TestServer.typeAndSignIn("doctor", "secret");
        app = MyApp.getsInstance();
        // Sign-in is asynchronous. The tabs need the session id in MyApp before they make their
        // own requests.
        TestServer.waitFor(() -> app.getSID() != null);
        tabs = Robolectric.setupActivity(ByCD_TabActivity.class);
        // Tab 2 records "Not done" for each of its markers. Waiting for the sCD3 entry makes sure
        // that has happened before any test changes a value.
        TestServer.waitFor(() -> "Not done".equals(app.getByCDVars("sCD3")));
    }

    /** Picks an option on the spinner with this id and waits until it is recorded. */
    private void choose(int spinnerId, int option) throws Exception {
        Spinner spinner = tabs.findViewById(spinnerId);
        spinner.setSelection(option);
        String key = spinner.getTag().toString(), value = spinner.getItemAtPosition(option).toString();
        // The choice is recorded through the selection listener on the looper, so it only shows up
        // after idling.
        TestServer.waitFor(() -> value.equals(app.getByCDAll().get(key)));
    }

    private void showTab(int position) {
        ((ViewPager) tabs.findViewById(R.id.bycd_pager)).setCurrentItem(position);
    }

    /** Waits for the list on the tab with this header to be filled, and returns it. */
    private ListView listUnder(int headerId) throws Exception {
        // The header only becomes visible once its list has been filled.
        View header = tabs.findViewById(headerId);
        TestServer.waitFor(() -> header.getVisibility() == View.VISIBLE);
        // Each tab has its own view with the id bycd_ddxlistview. Searching from the header's
        // parent finds the one on that tab, not on another page.
        return ((View) header.getParent()).findViewById(R.id.bycd_ddxlistview);
    }

    private static String cell(ListView list, int row, int id) {
        // Passing null as the convert view makes the adapter build a fresh row, whether or not the
        // row is laid out on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tab2ShowsTenMarkersAndRecordsChoices() throws Exception {
        // Tab 2 has one table row per marker, ten in all.
        assertEquals(10, ((TableLayout) tabs.findViewById(R.id.bycdtab2_table)).getChildCount());
        // Spinner 0 is the CD45 marker. The other markers stay at "Not done".
        choose(0, DIM);
        assertEquals("Dim", app.getByCDVars("CD45"));
        assertEquals("Not done", app.getByCDVars("MPO"));
    }

    @Test
    public void tab3ListsDifferential() throws Exception {
        choose(4, POSITIVE);
        choose(6, POSITIVE);
        // Position 1 is tab 3. Showing it sends the chosen markers and asks for the differential
        // list.
        showTab(1);
        ListView list = listUnder(R.id.bycd_ddxheader3);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Chronic lymphocytic leukaemia", cell(list, 0, R.id.ddxDisease));
        assertEquals("33", cell(list, 0, R.id.ddxPercent));
        // The last of the five rows has ID 4 and one true match.
        assertEquals("4", cell(list, 4, R.id.ddxID));
        assertEquals("1", cell(list, 4, R.id.ddxTruematch));
    }

    @Test
    public void tab3WithoutMarkersShowsServerMessage() throws Exception {
        // With no marker chosen, the server's refusal text is shown as a toast.
        showTab(1);
        TestServer.waitFor(() -> "Select at least one marker".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tab4AsksFurtherMarkers() throws Exception {
        choose(4, POSITIVE);
        choose(6, POSITIVE);
        showTab(2);
        TableLayout table = tabs.findViewById(R.id.bycdtab4_table);
        // Tab 4 builds one row per further marker from the reply. The test expects seven rows.
        TestServer.waitFor(() -> table.getChildCount() == 7);
        // The first child of each row is the marker's name label.
        assertEquals("CD23", ((TextView) ((ViewGroup) table.getChildAt(3)).getChildAt(0)).getText());
        // Spinner 13 is built at run time by tab 4, for the CD23 row.
        choose(13, NEGATIVE);
        assertEquals("Negative", app.getByCDVarsSug().get("CD23"));
        // step2Dx holds the ids of the diseases that tab 4's reply named, joined by commas.
        assertEquals("5,6,7", app.getByCDVarsSug().get("step2Dx"));
    }

    @Test
    public void tab5GivesResultAndTabs3And4KeepTheirRows() throws Exception {
        choose(4, POSITIVE);
        choose(6, POSITIVE);
        showTab(1);
        listUnder(R.id.bycd_ddxheader3);
        showTab(2);
        // Tab 4 fills its table asynchronously, so spinner 13 may not exist yet.
        TestServer.waitFor(() -> tabs.findViewById(13) != null);
        choose(13, POSITIVE);
        showTab(3);
        ListView list = listUnder(R.id.bycd_ddxheader5);
        // Tab 5 shows the leading diagnosis with its percentage.
        assertEquals("Chronic lymphocytic leukaemia 50%", ((TextView) tabs.findViewById(R.id.bycd_result)).getText());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1", cell(list, 1, R.id.ddxMissmatch));

        // Returning to tab 4 must not rebuild its table or lose the CD23 choice.
        showTab(2);
        // The offscreen page limit keeps every page alive, so one idle is enough here and no
        // server round trip is awaited.
        shadowOf(tabs.getMainLooper()).idle();
        assertEquals(7, ((TableLayout) tabs.findViewById(R.id.bycdtab4_table)).getChildCount());
        assertEquals("Positive", app.getByCDVarsSug().get("CD23"));
        showTab(3);
        showTab(1);
        // Tab 3 still has its five rows after the user visits tab 5 and comes back.
        assertEquals(5, listUnder(R.id.bycd_ddxheader3).getCount());
    }

    @Test
    public void unknownSessionGoesBackToSignIn() throws Exception {
        // A session id the server does not know makes its reply ask for sign-in again.
        app.setSID("unknown");
        // A new activity is needed so that its tabs start with the unknown session id.
        tabs = Robolectric.setupActivity(ByCD_TabActivity.class);
        showTab(1);
        TestServer.waitFor(tabs::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerAfterLeavingTheTabsIsDropped() throws Exception {
        app.setSID("unknown");
        // The controller lets the test destroy the activity while the tab 3 request is still in
        // flight.
        ActivityController<ByCD_TabActivity> controller = Robolectric.buildActivity(ByCD_TabActivity.class).setup();
        tabs = controller.get();
        showTab(1);
        controller.pause().stop().destroy();
        // The server's LOGOUT answer must not reach tab 3 now that its activity is gone.
        long end = System.currentTimeMillis() + 1500;
        // Runs the looper for about 1.5 seconds so any late reply is handled now. The test has no
        // assertion of its own and passes unless that handling throws.
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void serverDownIsToldToUser() throws Exception {
        choose(4, POSITIVE);
        // The server goes down only after the choice is recorded, so the failure hits tab 3's
        // request.
        TestServer.down();
        showTab(1);
        TestServer.waitFor(() -> "No connection to the server".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the splash, a failed request leaves the tabs open.
        assertFalse(tabs.isFinishing());
    }
}
