package net.alnelin.alice.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import net.alnelin.alice.R;
import net.alnelin.alice.common.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Dialog startFirstRun() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.splash_0010),
                ((TextView) dialog.findViewById(R.id.dialogTitle_textView)).getText().toString());
        assertTrue(PreferenceStore.isFirstExec(activity));
        return dialog;
    }

    @Test
    public void firstRunAsksForPushChoiceAndStoresIt() {
        Dialog dialog = startFirstRun();
        dialog.findViewById(R.id.dialogPositive_button).performClick();
        assertFalse(PreferenceStore.isFirstExec(dialog.getContext()));
        assertTrue(PreferenceStore.getPushReceiveStatus(dialog.getContext()));
    }

    @Test
    public void refusingPushStoresTheChoiceToo() {
        Dialog dialog = startFirstRun();
        dialog.findViewById(R.id.dialogNegative_button).performClick();
        assertFalse(PreferenceStore.isFirstExec(dialog.getContext()));
        assertFalse(PreferenceStore.getPushReceiveStatus(dialog.getContext()));
    }
}
