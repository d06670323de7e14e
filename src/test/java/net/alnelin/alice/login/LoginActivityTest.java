/*
 * Tests LoginActivity's sign-in buttons and the intent extras that shape its screen. Each sign-in
 * button starts an activity, and the test returns that activity's result through the shadow. A
 * successful result opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the login screen.
 * It also passes a JSON "profile" extra whose auth object holds accessToken, userId and type. With
 * the network down, a guest sign-in shows a dialog instead.
 */
package net.alnelin.alice.login;

import static net.alnelin.alice.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.Map;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.R;
import net.alnelin.alice.TestSupport;
import net.alnelin.alice.common.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static LoginActivity start(Intent intent) {
        // setup runs the full create, start and resume sequence, so the buttons can be clicked at
        // once.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static Map<String, Object> openedProfile(LoginActivity login) {
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Comparing the whole flags value checks that CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(login.isFinishing());
        return (Map<String, Object>) AppUtil.parseJsonToMap(main.getStringExtra("profile")).get("auth");
    }

    @Test
    public void eachSignInOpensMainWithItsProfileOrStaysWhenCancelled() {
        // Each row holds the button id, the expected type, and the extras the sign-in returns. The
        // user id comes back as uid, openid or user_id, and each maps to userId.
        Object[][] sdks = {
                {R.id.weiboLogin_button, "WB", new Intent().putExtra("access_token", "t1").putExtra("uid", "u1")},
                {R.id.qqLogin_button, "QQ", new Intent().putExtra("access_token", "t1").putExtra("openid", "u1").putExtra("expires_in", "60")},
                {R.id.facebookLogin_button, "FB", new Intent().putExtra("access_token", "t1").putExtra("user_id", "u1")},
        };
        for (Object[] sdk : sdks) {
            LoginActivity login = start(new Intent());
            ShadowActivity screen = shadowOf(login);
            login.findViewById((Integer) sdk[0]).performClick();
            Intent signIn = screen.getNextStartedActivity();
            // A cancelled result starts nothing and keeps the screen open, so the same button can
            // be clicked again.
            screen.receiveResult(signIn, Activity.RESULT_CANCELED, null);
            assertNull(screen.getNextStartedActivity());
            assertFalse(login.isFinishing());

            login.findViewById((Integer) sdk[0]).performClick();
            screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, (Intent) sdk[2]);
            Map<String, Object> auth = openedProfile(login);
            assertEquals("t1", auth.get("accessToken"));
            assertEquals("u1", auth.get("userId"));
            assertEquals(sdk[1], auth.get("type"));
        }
    }

    @Test
    public void guestNeedsTheNetworkAndTheExtrasSetTheButtons() {
        LoginActivity login = start(new Intent().putExtra("hash", "#/g"));
        // With only a hash extra, the close button stays hidden. A guest sign-in then gives an
        // empty token, an empty user id and type GUEST.
        assertEquals(View.GONE, login.findViewById(R.id.closeBtn_imageView).getVisibility());
        login.findViewById(R.id.guestLogin_button).performClick();
        assertEquals(Map.of("accessToken", "", "userId", "", "type", "GUEST"), openedProfile(login));

        // guestLoginEnable false hides the guest button, and closeBtnEnable true makes the close
        // button finish the screen.
        login = start(new Intent().putExtra("guestLoginEnable", false).putExtra("closeBtnEnable", true));
        assertEquals(View.GONE, login.findViewById(R.id.guestLogin_button).getVisibility());
        login.findViewById(R.id.closeBtn_imageView).performClick();
        assertTrue(login.isFinishing());

        TestSupport.networkDown();
        login = start(new Intent());
        login.findViewById(R.id.guestLogin_button).performClick();
        // With the network down, a guest sign-in shows the splash_0016 message instead of opening
        // the main screen.
        assertEquals(app.getString(R.string.splash_0016), dialogText(R.id.dialogMessage_textView));
    }
}
