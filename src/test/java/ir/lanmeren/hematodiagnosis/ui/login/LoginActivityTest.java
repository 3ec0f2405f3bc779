/*
 * Tests the sign-in screen and the menu it opens under Robolectric. Before each test, the server
 * setting points at the local test server offering version 1.0. Some tests then move the setting
 * to a dead port or a wrong path. TestServer.typeAndSignIn fills both fields and clicks the
 * button, and waitFor runs the looper until the asynchronous reply has been handled.
 */
package ir.lanmeren.hematodiagnosis.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.lanmeren.hematodiagnosis.MyApp;
import ir.lanmeren.hematodiagnosis.R;
import ir.lanmeren.hematodiagnosis.Selectby_Activity;
import ir.lanmeren.hematodiagnosis.TestServer;
import ir.lanmeren.hematodiagnosis.ui.bycd.ByCD_TabActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startServer() throws Exception {
        // TestServer starts at most one server per version and only changes the server setting on
        // later calls.
        TestServer.use("1.0");
    }

    @Test
    public void knownUserIsGreetedAndReachesMenu() throws Exception {
        LoginActivity login = TestServer.typeAndSignIn("doctor", "secret");
        TestServer.waitFor(login::isFinishing);
        // The test expects a 32-character session id to be stored.
        assertEquals(32, MyApp.getsInstance().getSID().length());
        assertEquals("doctor", MyApp.getsInstance().getUserName());
        // The welcome string is filled with the user's display name, here doctor.
        assertEquals("Welcome, doctor", ShadowToast.getTextOfLatestToast());
        assertEquals(Selectby_Activity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = TestServer.typeAndSignIn("doctor", "wrong");
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        // A rejected sign-in keeps the screen open and stores no session id.
        assertFalse(login.isFinishing());
        assertNull(MyApp.getsInstance().getSID());
    }

    @Test
    public void emptyFieldIsFlaggedAndNothingSent() throws Exception {
        // A dead server means any request that did go out would show the no-connection toast.
        TestServer.down();
        LoginActivity login = TestServer.typeAndSignIn("", "secret");
        // The pause gives such a request time to fail before the looper runs its callbacks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) login.findViewById(R.id.username)).getError());
        assertNull(((EditText) login.findViewById(R.id.password)).getError());
        // No toast at all shows that the empty user name stopped the request before it was sent.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void serverFaultsAreToldAndScreenStays() throws Exception {
        String server = TestServer.use("1.0");
        // No page exists under this path, so login.php answers 404.
        System.setProperty("server", server + "missing/");
        LoginActivity login = TestServer.typeAndSignIn("doctor", "secret");
        TestServer.waitFor(() -> "Server error 404".equals(ShadowToast.getTextOfLatestToast()));

        // version.php answers plain text, not a JSON object.
        System.setProperty("server", server + "download/version.php?");
        // The fields still hold doctor and secret. The trailing "?" turns the appended "login.php"
        // into a query string, so the request reaches …/download/version.php?login.php.
        login.findViewById(R.id.login).performClick();
        TestServer.waitFor(() -> "The server's answer could not be read".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void menuOpensByCDAndOtherButtonsSayNotYet() {
        // The menu opens directly, with no sign-in.
        Selectby_Activity menu = Robolectric.setupActivity(Selectby_Activity.class);
        menu.findViewById(R.id.buttonSelectbyCD).performClick();
        assertEquals(ByCD_TabActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // This button only shows a toast and starts no screen.
        menu.findViewById(R.id.buttonSelectbySc).performClick();
        assertEquals("Not yet!", ShadowToast.getTextOfLatestToast());
    }
}
