/*
 * Static helpers for Robolectric tests: polling the main looper for a condition, granting runtime
 * permissions, removing the active network, and reading or clicking views of the newest dialog.
 */
package net.alnelin.alice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers the Robolectric tests share. */
public class TestSupport {

    /** Runs the main looper, letting 100 ms pass each round, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of 500 rounds advances the looper clock by 100 ms and then sleeps 20 ms of real
        // time, giving other threads about 10 s of wall time in all.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when no round saw the condition hold.
        fail("condition not reached");
    }

    public static void grantAllPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void networkDown() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, code that asks for connectivity finds none.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The latest dialog's text in the view with this id, or null when no dialog is showing. */
    public static String dialogText(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The view must be a TextView inside the dialog, or the lookup or the cast fails.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    public static void clickDialogButton(int buttonId) {
        // Assumes a dialog has been shown; the click goes to the latest one even if it was
        // dismissed.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }
}
