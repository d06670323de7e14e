// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt):
// logInWithReadPermissions starts the Facebook sign-in activity for result; the registered
// callback gets onSuccess for RESULT_OK with "access_token" and "user_id" extras, onCancel for
// RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_SIGN_IN = "com.facebook.action.SIGN_IN";
    public static final int REQUEST_CODE_LOGIN = 20002;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Does nothing in this stub, unlike the Facebook SDK, whose logOut clears the current access
     * token and profile.
     */
    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("access_token");
                String userId = data == null ? null : data.getStringExtra("user_id");
                if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("sign-in failed"));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }
}
