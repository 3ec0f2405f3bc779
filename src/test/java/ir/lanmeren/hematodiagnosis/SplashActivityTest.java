/*
 * Runs the launcher screen under Robolectric against a local test server. Each test first points
 * the server setting at a chosen offered version or at a dead port. startAndWait then runs the
 * main looper until the splash finishes itself. The splash's last started intent shows where it
 * sent the user. For the update case, that intent is replayed into UpdateStart to check the
 * download it queues.
 */
package ir.lanmeren.hematodiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import ir.lanmeren.hematodiagnosis.ui.login.LoginActivity;
import ir.lanmeren.hematodiagnosis.update.UpdateStart;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The splash finishes only after it has handled the version reply or its failure. waitFor
     * gives up after 500 rounds of about 20 ms each.
     */
    private Splash_Activity startAndWait() throws Exception {
        Splash_Activity splash = Robolectric.setupActivity(Splash_Activity.class);
        TestServer.waitFor(splash::isFinishing);
        return splash;
    }

    @Test
    public void launcherOpensSignInWhenServerOffersThisVersion() throws Exception {
        // Offers version 1.0, which this test expects to match the app so that the splash goes on
        // to sign-in.
        TestServer.use("1.0");
        Context app = RuntimeEnvironment.getApplication();
        // Confirms that the manifest's launcher is the splash before testing what it opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash_Activity.class.getName(), launch.getComponent().getClassName());

        Intent next = shadowOf(startAndWait()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherVersionOpensUpdateWhoseButtonDownloadsTheApk() throws Exception {
        // Any offered version other than the app's own, here 1.1, should lead to the update
        // screen.
        String server = TestServer.use("1.1");
        Intent next = shadowOf(startAndWait()).getNextStartedActivity();
        assertEquals(UpdateStart.class.getName(), next.getComponent().getClassName());

        // Starts UpdateStart with the very intent the splash sent.
        UpdateStart update = Robolectric.buildActivity(UpdateStart.class, next).setup().get();
        update.findViewById(R.id.buttonDownload).performClick();
        // Robolectric's shadow records enqueued requests instead of downloading them.
        ShadowDownloadManager downloads = shadowOf(update.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse(server + "download/app.apk"), shadowOf(downloads.getRequest(0)).getUri());
    }

    @Test
    public void serverDownTellsUserAndCloses() throws Exception {
        // No process listens on that port, so the version request gets no answer at all.
        TestServer.down();
        Splash_Activity splash = startAndWait();
        // No next screen is started, and the toast comes from ShowVolleyError's no-answer branch.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
    }
}
