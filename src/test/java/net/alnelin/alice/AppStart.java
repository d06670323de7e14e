/*
 * Resolves the launcher activity through the package manager and runs it through its start-up
 * lifecycle. It then walks the latest dialog's view tree, printing visible labels and bracketed
 * button texts.
 */
package net.alnelin.alice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as Android does: the launcher activity named by the manifest's
 * MAIN/LAUNCHER filter, then prints what the screen shows. Not part of the test run; README has
 * its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; an app with no launcher activity fails here with an index error.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Naming the component makes the intent explicit while keeping the MAIN action and
        // LAUNCHER category.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        // setup() drives create, start and resume, so any dialog shown during start-up exists by
        // the next line.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        System.out.println("Screen: " + activity.getClass().getName());

        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so it has to be tested first to get its brackets.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
