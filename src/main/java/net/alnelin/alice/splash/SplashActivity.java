/*
 * Runs the app's launch sequence: it clears the stored page hash and location, shows one of two
 * splash artwork sets, and on first launch asks whether push messages may be received before going
 * on. The chain then checks connectivity, requests an auth token, uses that token to check for a
 * newer app version, checks permissions, and after a one-second delay starts the push service and
 * opens the tutorial, login or main screen. Each network step continues from the previous Retrofit
 * callback, so the order comes from nesting rather than from sequential calls. Permission answers
 * return through onRequestPermissionsResult keyed by request code, with permissionStack and
 * permissionDenied carrying state between answers. Failures lead to dialogs that either finish the
 * activity or continue to the next screen.
 */
package net.alnelin.alice.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;

import java.util.Stack;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.R;
import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.base.BaseActivity;
import net.alnelin.alice.common.dialog.CustomAlertDialog;
import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.network.ServiceFactory;
import net.alnelin.alice.common.network.auth.AuthResponse;
import net.alnelin.alice.common.network.auth.ClientAuthService;
import net.alnelin.alice.common.network.auth.SecureKeyBody;
import net.alnelin.alice.common.network.download.FileUtils;
import net.alnelin.alice.common.network.update.UpdateCheckResponse;
import net.alnelin.alice.common.network.update.UpdateCheckService;
import net.alnelin.alice.common.util.AppUtil;
import net.alnelin.alice.common.util.PermissionChecker;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.login.LoginActivity;
import net.alnelin.alice.tutorial.TutorialActivity;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 스플래시 화면
 *
 */
public class SplashActivity extends BaseActivity {
    /**
     * Set by onBackPressed and read by the delayed runnable in navigateNext, so pressing back
     * during the one-second wait skips the push service and the next screen; finish() still runs
     * either way.
     */
    private boolean backPressed = false;
    /**
     * Request codes still awaiting an answer: requestBasicPermissions pushes 2 for camera and 0
     * for location, and each answer under those codes pops one entry. The next step runs only once
     * the stack is empty.
     */
    private Stack<Integer> permissionStack = new Stack<>();
    /**
     * Empty until the auth callback stores the returned key; checkForUpdate sends it with the
     * version request.
     */
    private String authToken = "";
    /**
     * Set by any denied result under codes 0, 2 or 4 and never cleared, so one denial decides
     * every later check of it in this activity.
     */
    private boolean permissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initApp();
    }

    /**
     * 앱 초기화
     */
    private void initApp() {
        // Runs on every launch before the first-run branch, so both stored values are cleared
        // whichever path follows.
        PreferenceStore.clearPageHash(this);
        PreferenceStore.clearLocation(this);

        setSplashImages();

        // Both buttons of the first-run dialog save the choice and then call checkNetworkAndAuth,
        // so the network chain starts only after the user answers.
        if (PreferenceStore.isFirstExec(this)) {
            showPrivacyDialog();
        } else {
            checkNetworkAndAuth();
        }
    }

    /**
     * 푸시 서비스 시작
     */
    private void startPushService() {
        // Called only from the delayed runnable in navigateNext, after the version and permission
        // checks have passed and only if back was not pressed.
        PushManager.startWork(getApplicationContext(), 0, ApiConstants.API_KEY);
    }

    /**
     * 스플래시 이미지 설정
     */
    private void setSplashImages() {
        // Math.random() * 10 lies in [0, 10) and the cast truncates it to 0..9; five of those ten
        // values are even. For example 0.37 gives 3.7, then 3, which is odd, so the b set is used.
        boolean switchOn = ((int) (Math.random() * 10)) % 2 == 0;

        findViewById(R.id.splashContainer_frameLayout).setBackgroundResource(switchOn ? R.drawable.splash_bg_a : R.drawable.splash_bg_b);
        ((ImageView) findViewById(R.id.splashLogo_imageView)).setImageResource(switchOn ? R.drawable.splash_logo_a : R.drawable.splash_logo_b);
        ((ImageView) findViewById(R.id.splashCopyright_imageView)).setImageResource(switchOn ? R.drawable.copyright_a : R.drawable.copyright_b);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed() finishes the activity, so a runnable
        // already posted by navigateNext sees it when it fires.
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * 네트워크 및 인증 체크
     */
    private void checkNetworkAndAuth() {
        // When offline, no request is made; showNetworkError checks connectivity again to choose
        // its message.
        if (AppUtil.isNetworkAvailable(this)) {
            requestAuthToken();
        } else {
            showNetworkError();
        }
    }

    /**
     * 네트워크 에러 표시
     */
    private void showNetworkError() {
        // Network callbacks can arrive after the activity has started finishing, so no dialog is
        // shown then.
        if (!isFinishing()) {
            // Reached from a failed auth or update call while the network is up, so the failure
            // came from the request itself; the single button only closes the activity.
            if (AppUtil.isNetworkAvailable(this)) {
                new CustomAlertDialog.CustomAlertDialogBuilder(this)
                        .setTitleById(R.string.splash_0015)
                        .setMessageById(R.string.splash_0019)
                        .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .show();
                return;
            }

            // Offline with a download.json file in the download directory, the user may open
            // MainActivity with the downloadContents extra set to true; the negative button closes
            // instead. Without that file the only choice is to close.
            if (FileUtils.hasDownloadData(StoragePaths.downloadDir, "download.json")) {
                new CustomAlertDialog.CustomAlertDialogBuilder(this)
                        .setTitleById(R.string.splash_0015)
                        .setMessageById(R.string.splash_0017)
                        .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("downloadContents", true);
                                startActivity(intent);

                                finish();
                            }
                        })
                        .setNegativeButtonById(R.string.common_0002, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .show();
            } else {
                new CustomAlertDialog.CustomAlertDialogBuilder(this)
                        .setTitleById(R.string.splash_0015)
                        .setMessageById(R.string.splash_0016)
                        .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * 에러 다이얼로그 표시
     */
    private void showErrorDialog() {
        // Shown when the store link cannot be opened; its only button closes the activity.
        if (!isFinishing()) {
            new CustomAlertDialog.CustomAlertDialogBuilder(this)
                    .setTitleById(R.string.splash_0007)
                    .setMessageById(R.string.splash_0008)
                    .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * 최초 실행 시 수신 여부 선택 다이얼로그 표시
     */
    private void showPrivacyDialog() {
        if (!isFinishing()) {
            new CustomAlertDialog.CustomAlertDialogBuilder(this)
                    .setTitleById(R.string.splash_0010)
                    .setMessageById(R.string.splash_0011)
                    .setPositiveButtonById(R.string.splash_0012, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveReceiveOption(true);
                            checkNetworkAndAuth();
                        }
                    })
                    .setNegativeButtonById(R.string.splash_0013, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveReceiveOption(false);
                            checkNetworkAndAuth();
                        }
                    })
                    .show();
        }
    }

    /**
     * 푸시 수신 여부 저장
     *
     * @param isReceive 수신 여부
     */
    private void saveReceiveOption(boolean isReceive) {
        // Clearing the first-run flag here means the choice dialog appears on one launch only, and
        // it is stored before the network chain starts.
        PreferenceStore.setFirstExec(this, false);
        PreferenceStore.setPushReceiveStatus(this, isReceive);
    }

    /**
     * 인증 토큰 요청
     */
    private void requestAuthToken() {
        // A new factory and service are built for each call; nothing is kept between requests.
        ServiceFactory factory = new ServiceFactory();
        ClientAuthService service = factory.create(ClientAuthService.class);

        SecureKeyBody model = new SecureKeyBody();

        model.secureKey = "zq9klb6XUtrFfsEKcpFe3w==";
        // The body carries a fixed secureKey and the call passes a fixed client id string; enqueue
        // returns at once and the result arrives in the callback.
        Call<AuthResponse> caller = service.getAuthToken("YOUR_CLIENT_ID", model);

        caller.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Response<AuthResponse> response, Retrofit retrofit) {
                AuthResponse responseBody = response.body();

                // Only status 200 counts as success; any other code is passed to onFailure with
                // the code in its message. A missing body or resultBody throws
                // NullPointerException, which the catch also routes to onFailure.
                if (response.code() == 200) {
                    try {
                        authToken = responseBody.resultBody.secureKey;
                        checkForUpdate();
                    } catch (NullPointerException e) {
                        AppLog.logDebug("setClientAuthToken::Result token is null");
                        // Calls this callback's own onFailure, so a bad 200 reply gets the same
                        // logging and dialog as a transport error.
                        onFailure(e);
                    }
                } else {
                    onFailure(new Throwable("setClientAuthToken::Response code not OK::responseCode::" + response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                AppLog.logDebug("setClientAuthToken::error");
                AppLog.logException("", t);

                // showNetworkError checks connectivity again, so the user sees either the
                // request-failure dialog or one of the offline dialogs.
                showNetworkError();
            }
        });
    }

    /**
     * 업데이트 버전 체크
     */
    private void checkForUpdate() {
        ServiceFactory factory = new ServiceFactory();
        UpdateCheckService service = factory.create(UpdateCheckService.class);

        // The token from the auth step is sent with the fixed "A" argument; this call is only made
        // after authToken has been set.
        Call<UpdateCheckResponse> caller = service.checkUpdate(authToken, "A");
        caller.enqueue(new Callback<UpdateCheckResponse>() {
            @Override
            public void onResponse(Response<UpdateCheckResponse> response, Retrofit retrofit) {
                // A reply that arrives after the activity started finishing is dropped without any
                // dialog.
                if (!isFinishing()) {
                    UpdateCheckResponse responseModel = response.body();

                    // A 200 without a body or resultBody takes the failure path, like the auth check.
                    if (response.code() == 200 && responseModel != null && responseModel.resultBody != null) {
                        // Compares the installed version code with the server's: installed 12 and
                        // server 13 shows the update dialog, while 13 against 13 or 14 against 13
                        // goes on to the permission checks. The dialog has no negative button, so
                        // an older install cannot go past the splash screen.
                        if (AppUtil.getVersionCode() < responseModel.resultBody.versionCode) {
                            new CustomAlertDialog.CustomAlertDialogBuilder(SplashActivity.this)
                                    .setTitleById(R.string.splash_0003)
                                    .setMessageById(R.string.splash_0014)
                                    .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=" + AppUtil.getAppPackageName()));
                                                startActivity(intent);

                                                finish();
                                            } catch (Exception e) {
                                                showErrorDialog();
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            checkAllPermissionsStep();
                        }
                    } else {
                        onFailure(new Throwable("checkUpdate::Response not OK::responseCode::" + response.code()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                AppLog.logException("", t);

                showNetworkError();
            }
        });
    }

    /**
     * 저장소 퍼미션 체크
     */
    private void checkStoragePermission() {
        // Uses request code 1: TRUE goes on to camera and location, FALSE shows the closing
        // dialog, and any other state returns here so that the answer under code 1 in
        // onRequestPermissionsResult continues the flow.
        PermissionChecker.PermissionCheckState permissionCheckStatus = PermissionChecker.checkStoragePermission(this, 1);

        if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_TRUE) {
            requestBasicPermissions();
        } else if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE) {
            showPermissionDialog(true);
        }
    }

    /**
     * 모든 퍼미션 체크
     */
    private void checkAllPermissionsStep() {
        // Uses request code 4: TRUE goes straight to navigateNext, FALSE shows the closing dialog,
        // and any other state leaves the next step to the code 4 answer.
        PermissionChecker.PermissionCheckState permissionCheckStatus = PermissionChecker.checkAllPermissions(this, 4);

        if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_TRUE) {
            navigateNext();
        } else if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE) {
            showPermissionDialog(true);
        }
    }

    /**
     * 기본 퍼미션 요청
     */
    private void requestBasicPermissions() {
        // The NONE value is overwritten by the camera check before it is ever read.
        PermissionChecker.PermissionCheckState permissionCheckStatus = PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_NONE;
        int deniedCnt = 0;

        permissionCheckStatus = PermissionChecker.checkCameraPermission(this, 2);
        if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_REQUEST) {
            // deniedCnt only matters when nothing is pushed; once a request is pending, the answer
            // handler decides from permissionDenied instead, and this reset reflects that.
            deniedCnt = 0;
            permissionStack.push(2);
        } else if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE) {
            deniedCnt++;
        }

        permissionCheckStatus = PermissionChecker.checkLocationPermission(this, 0);
        if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_REQUEST) {
            deniedCnt = 0;
            permissionStack.push(0);
        } else if (permissionCheckStatus == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE) {
            deniedCnt++;
        }

        // 요청 중인 퍼미션이 없을 때만 다음 단계로 진행
        if (permissionStack.size() == 0) {
            // With nothing pending: camera FALSE and location TRUE gives deniedCnt 1 and the
            // non-closing dialog, whose button still calls navigateNext; both TRUE go straight to
            // navigateNext.
            if (deniedCnt > 0) {
                showPermissionDialog(false);
            } else {
                navigateNext();
            }
        }
    }

    /**
     * 다음 화면으로 이동
     */
    private void navigateNext() {
        // The runnable is posted to the current thread's looper and runs after 1000 ms, giving the
        // splash a minimum display time.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!backPressed) {
                    startPushService();
                    // The tutorial flag is checked first, then an empty stored user profile
                    // selects LoginActivity; for example tutorial off and profile "" opens
                    // LoginActivity, and tutorial off with a saved profile opens MainActivity.
                    Intent intent = new Intent(SplashActivity.this, PreferenceStore.getShowTutorial(SplashActivity.this) ? TutorialActivity.class : PreferenceStore.getUserProfile(SplashActivity.this).isEmpty() ? LoginActivity.class : MainActivity.class);

                    // A "hash" extra from the intent that launched the splash is forwarded only
                    // when it is non-null and non-empty.
                    String hash = getIntent().getStringExtra("hash");

                    if (hash != null && !hash.isEmpty()) {
                        intent.putExtra("hash", hash);
                    }

                    startActivity(intent);
                }

                // The splash closes whether or not the next screen was started.
                finish();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean existsPermitted = false;

        switch (requestCode) {
            case 1:
                // One granted storage permission, read or write, is enough. Finding a second grant
                // only leaves the loop early and leaves the result true.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            if (existsPermitted) break;

                            existsPermitted = true;
                        }
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            if (existsPermitted) break;

                            existsPermitted = true;
                        }
                    }
                }

                // A storage grant continues to the camera and location checks; no grant shows the
                // closing dialog.
                if (existsPermitted) {
                    requestBasicPermissions();
                } else {
                    showPermissionDialog(true);
                }
                break;

            case 3:
                existsPermitted = false;

                // Code 3 accepts a granted READ_PHONE_STATE and moves on to the storage check, so
                // the codes chain 3, then 1, then camera and location.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            if (existsPermitted) break;

                            existsPermitted = true;
                        }
                    }
                }

                if (existsPermitted) {
                    checkStoragePermission();
                } else {
                    showPermissionDialog(true);
                }
                break;

            // Camera and location results share one path. Any DENIED result sets
            // permissionDenied, and that flag is never reset while this activity lives.
            case 0:
            case 2:
                for (int i = 0; i < permissions.length; i++) {
                    int grantResult = grantResults[i];

                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                    }
                }

                // Exactly one entry is popped per answer under code 0 or 2. If both camera and
                // location were requested, the first answer leaves one entry and waits, and the
                // second empties the stack and decides between the non-closing dialog and
                // navigateNext.
                permissionStack.pop();
                if (permissionStack.size() == 0) {
                    if (permissionDenied) {
                        showPermissionDialog(false);
                    } else {
                        navigateNext();
                    }
                }
                break;

            case 4:
                // Answers to the combined request from checkAllPermissionsStep. An empty result
                // array denies nothing, so it reaches navigateNext unless permissionDenied was
                // already set.
                for (int i = 0; i < permissions.length; i++) {
                    int grantResult = grantResults[i];

                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                    }
                }

                // Unlike codes 0 and 2, a denial here shows the dialog that closes the activity.
                if (permissionDenied) {
                    showPermissionDialog(true);
                } else {
                    navigateNext();
                }
                break;
        }
    }

    /**
     * 퍼미션 다이얼로그 표시
     *
     * @param finished true이면 확인 시 화면 종료
     */
    private void showPermissionDialog(final boolean finished) {
        // Both branches use the same title; only the message changes with finished.
        String title = "";
        String message = "";

        if (finished) {
            title = getResources().getString(R.string.permission_0001);
            message = getResources().getString(R.string.permission_0003);
        } else {
            title = getResources().getString(R.string.permission_0001);
            message = getResources().getString(R.string.permission_0002);
        }

        new CustomAlertDialog.CustomAlertDialogBuilder(this)
                .setTitleText(title)
                .setMessageText(message)
                .setPositiveButtonById(R.string.common_0003, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finished true closes the activity; false still moves on to navigateNext,
                        // so the missing permissions are reported but do not block the launch.
                        if (finished) {
                            finish();
                        } else {
                            navigateNext();
                        }
                    }
                })
                .show();
    }
}
