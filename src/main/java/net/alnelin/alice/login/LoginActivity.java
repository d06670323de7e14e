/*
 * Login screen with Weibo, QQ, Facebook and guest sign-in; every successful path ends in goToMain.
 * goToMain builds a JSON "profile" extra holding the token, the user id and a type tag ("WB",
 * "QQ", "FB" or "GUEST"), then opens MainActivity and finishes. The Weibo, QQ and Facebook flows
 * report back through onActivityResult, which passes the result to each SDK's handler so the
 * listeners set up in onCreate get called. The launching intent can set closeBtnEnable,
 * guestLoginEnable and hash to change the screen and what is passed on.
 */
package net.alnelin.alice.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.R;
import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.base.BaseActivity;
import net.alnelin.alice.common.dialog.CustomAlertDialog;
import net.alnelin.alice.common.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * These four fields are created by the setup methods during onCreate and used again in
	 * onActivityResult.
	 */
	private CallbackManager facebookCallbackManager = null;
	private SsoHandler weiboSsoHandler = null;
	private Tencent tencentApi = null;
	private IUiListener qqListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		setupCloseButton();
		setupWeiboLogin();
		setupQqLogin();
		setupFacebookLogin();
		setupGuestLogin();
	}

	private void setupCloseButton() {
		// Made visible only when the extra is true; the click listener is attached either way.
		if (getIntent().getBooleanExtra("closeBtnEnable", false)) {
			findViewById(R.id.closeBtn_imageView).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.closeBtn_imageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
	
	private void showNetworkErrorDialog() {
		// Skipped when the activity is already finishing, so no dialog is built on a closing
		// window.
		if (!isFinishing()) {
			new CustomAlertDialog.CustomAlertDialogBuilder(LoginActivity.this)
			.setTitleById(R.string.splash_0015)
			.setMessageById(R.string.splash_0016)
			.setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The OK button closes the whole login screen, not just the dialog.
					finish();
				}
			})
			.show();
		}		
	}
	
	private void setupWeiboLogin() {
		// Takes the app key, a redirect URL tagged authtype=WB, and a comma-separated list of
		// permission scopes.
		AuthInfo authInfo = new AuthInfo(LoginActivity.this, "YOUR_WEIBO_APP_KEY"
				, "http://api.example:8060/?authtype=WB"
				, "email,direct_messages_read,direct_messages_write"
				+ ",friendships_groups_read,friendships_groups_write,statuses_to_me_read"
				+ ",follow_app_official_microblog,invitation_write");
		weiboSsoHandler = new SsoHandler(LoginActivity.this, authInfo);
		findViewById(R.id.weiboLogin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiboSsoHandler.authorize(new WeiboAuthListener() {
	                @Override
	                public void onComplete(Bundle bundle) {
	                	Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
	        			// Navigation happens before the log line; goToMain also finishes this
	        			// activity.
	        			goToMain(accessToken.getToken(), accessToken.getUid(), "WB");	        			
	                    AppLog.logDebug("User ID : " + accessToken.getUid());
	                }
	                @Override
	                public void onWeiboException(WeiboException e) {
	                	// A failure or cancel only logs, so the user stays on the login screen.
	                	AppLog.logException("", e);
	                }
	                @Override
	                public void onCancel() {
	                	AppLog.logDebug("onCancel");
	                }
	            });
			}
		});
	}

	private void setupQqLogin() {
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
		// Logs out any earlier session before a new login is offered.
		tencentApi.logout(LoginActivity.this);
		qqListener = new IUiListener() {
			@Override
			public void onComplete(Object arg0) {
				// Assumes the response is a JSONObject.
				JSONObject res = (JSONObject) arg0;
		        try {
					// getString throws JSONException when a key is missing, so goToMain is skipped
					// and only the error is logged.
					String accessToken = res.getString("access_token");
		            // expires_in is only logged and never passed on.
		            String expires = res.getString("expires_in");
		            String openId = res.getString("openid");
		            goToMain(accessToken, openId, "QQ");		        
		            AppLog.logDebug("User ID :" + openId + " Expires : " + expires);
				} catch (JSONException e) {
					AppLog.logException("", e);
				}
			}
				
			@Override
			public void onError(UiError arg0) {
				AppLog.logError("Error Code : " + arg0.errorCode + " Error Message : " + arg0.errorMessage + " Error Detail : " + arg0.errorDetail);				
			}
				
			@Override
			public void onCancel() {
				AppLog.logDebug("onCancel");				
			}			
		};
		findViewById(R.id.qqLogin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the "all" scope; the answer reaches qqListener through
				// onActivityResult.
				tencentApi.login(LoginActivity.this, "all", qqListener);								
			}
		});
	}
	
	private void setupFacebookLogin() {
		// The SDK is initialised before the CallbackManager and LoginManager are used.
		FacebookSdk.sdkInitialize(getApplicationContext());
		facebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logOut();
		// This callback fires only when facebookCallbackManager.onActivityResult gets the login
		// result.
		LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
            public void onSuccess(LoginResult loginResult) {
				goToMain(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId(), "FB");		
				AppLog.logDebug("User ID :" + loginResult.getAccessToken().getUserId());
            }
			@Override
            public void onCancel() {
				AppLog.logDebug("onCancel");
            }
			@Override
            public void onError(FacebookException exception) {
				AppLog.logException("", exception);
            }
        });
		findViewById(R.id.facebookLogin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this
						, Arrays.asList("email", "public_profile", "user_friends"));	
			}
		});
	}
	
	private void setupGuestLogin() {
		findViewById(R.id.guestLogin_button).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Guest login needs a network connection; without one, the error dialog is shown.
		    	if (AppUtil.isNetworkAvailable(LoginActivity.this)) {
		    		// A guest has no token or user id, so empty strings are sent.
		    		goToMain("", "", "GUEST");	
		    	} else {
		    		showNetworkErrorDialog();
		    	}
		    }
		});
		// The default is true, so the button is hidden only when the caller sets false.
		if (!getIntent().getBooleanExtra("guestLoginEnable", true)) {
		    findViewById(R.id.guestLogin_button).setVisibility(View.GONE);
		}		
	}
	
	private void goToMain(String accessToken, String userId, String type) {
		// The result looks like {"auth":{"accessToken":"…","userId":"…","type":"QQ"}} once
		// serialized.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> authMap = new HashMap<String, Object>();
		authMap.put("accessToken", accessToken);
		authMap.put("userId", userId);
		authMap.put("type", type);
		jsonMap.put("auth", authMap);
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		String hash = getIntent().getStringExtra("hash");
		// The hash is passed on only when it is present and not empty.
		if (hash != null && !hash.isEmpty()) {
			intent.putExtra("hash", hash);
		}
		intent.putExtra("profile", AppUtil.toJsonString(jsonMap));
		// If MainActivity is already in the task, the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(intent);
		finish();		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ login and QQ app bar request codes
		if (requestCode == 11101 ||
			    requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		}
		// Every result is also offered to the Facebook and Weibo handlers, whatever its request
		// code.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	    if (weiboSsoHandler != null) {
	    	weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}

}
