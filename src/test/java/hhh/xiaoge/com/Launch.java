/*
 * Runs ZXC twice in one test and prints, for each run, whether a new ProgressDialog appeared (with
 * its message) and which activity ZXC started next. The second pass runs in the same test, so
 * files the first pass wrote are still there. started() pumps the main looper and polls for a
 * started activity, since ZXC may start the game only after work done off the main thread.
 */
package hhh.xiaoge.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: does the launcher's part, a first launch and then a later one. Run with `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        for (String run : new String[] {"first launch", "later launch"}) {
            // The latest dialog carries over between passes, so a spinner counts only if a
            // different dialog object appears after setup.
            Dialog before = ShadowDialog.getLatestDialog();
            Robolectric.setupActivity(ZXC.class);
            Dialog spinner = ShadowDialog.getLatestDialog();
            String shown = spinner != before ? "spinner: " + shadowOf((ProgressDialog) spinner).getMessage() : "no spinner";
            System.out.println(run + ": " + shown + ", then started " + started().getComponent().getClassName());
        }
    }

    /** Runs the main looper until ZXC has started the next activity, and returns its intent. */
    static Intent started() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Sleeps only while nothing has started, so background work can post its result. At
            // most 1000 tries gives roughly ten seconds before null is returned.
            Thread.sleep(next == null ? 10 : 0);
        }
        // One last idle runs whatever was posted along with the start, such as dismissing the
        // spinner, before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
