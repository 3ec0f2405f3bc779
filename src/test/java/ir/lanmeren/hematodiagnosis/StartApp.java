package ir.lanmeren.hematodiagnosis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as its host makes it: the manifest's launcher activity under Robolectric, with
 * the server setting that the command line gives. It prints the screen that the app reaches. Not
 * one of the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TestServer.waitFor(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println(next != null ? "Screen reached: " + next.getComponent().getClassName()
                : "The app closed, telling the user: " + ShadowToast.getTextOfLatestToast());
    }
}
