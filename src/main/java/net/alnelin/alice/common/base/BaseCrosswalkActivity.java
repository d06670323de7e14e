/*
 * Hosts a Crosswalk web page and answers calls from its JavaScript bridge with native work: device
 * and profile info, page-hash storage, location, image capture and upload, and opening or closing
 * windows. Bridge methods save state in fields (upload content type, callback index, back-key
 * flag), then start permission checks or other activities. Replies arrive in
 * onRequestPermissionsResult and onActivityResult, which branch on the same request codes and push
 * results back to the page by loading javascript: URLs on the UI thread. Location answers go
 * through notifyGpsState into setGPS, and image answers through resizeAndSaveImage and uploadFile
 * into uploadCallback. LocationService runs only between onResume and onPause.
 */
package net.alnelin.alice.common.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.alnelin.alice.OpenWindowActivity;
import net.alnelin.alice.R;
import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.dialog.CustomAlertDialog;
import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.network.ResponseCallback;
import net.alnelin.alice.common.network.upload.MultipartUploader;
import net.alnelin.alice.common.script.CommonJavaScriptInterface;
import net.alnelin.alice.common.util.AppUtil;
import net.alnelin.alice.common.util.PermissionChecker;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.location.LocationService;
import net.alnelin.alice.login.LoginActivity;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class BaseCrosswalkActivity extends BaseActivity {

    /**
     * Prefix joined with "/" to the relative paths passed to openWindow and openModal.
     */
    protected String baseUrl = ApiConstants.SERVER_URL;

    /**
     * View used for replies sent from activity and permission callbacks; replies made inside the
     * bridge class go through mXWalkView instead.
     */
    protected XWalkView webView = null;

    /**
     * Temp file made by launchCamera or launchGalleryPick: the camera writes its photo here, and
     * for normal uploads the resized copy is written here before it is uploaded.
     */
    private Uri captureUri;

    /**
     * Temp file the crop activity writes to; created only in startCropImage and read back under
     * request code 3.
     */
    private Uri cropUri;

    /**
     * Set by uploadImage; the value "profile" sends the picked image through cropping, and the
     * value is passed on to the uploader as the content type.
     */
    private String uploadContentType = "";

    /**
     * Id given by the page for the upload in progress, echoed back in every uploadCallback so the
     * page can match the reply to its request.
     */
    private int callbackIndex = 0;

    /**
     * When false, the back key is forwarded to the page as catchBackEvent instead of closing the
     * activity.
     */
    private boolean backKeyActivated = true;

    protected LocationManager locationManager;

    /**
     * Latest live fix from locationListener; 0 on both axes means no fix yet, and the 15 second
     * timeout in requestLocation checks for exactly that.
     */
    private double latitude;

    private double longitude;

    /**
     * 웹뷰에서 호출하는 자바스크립트 인터페이스
     */
    public class KoreaNowJavaScriptInterface extends CommonJavaScriptInterface {

        public KoreaNowJavaScriptInterface(Activity activity, XWalkView view) {
            super(activity, view);
        }

        /**
         * Builds a JSON map of device facts and push settings and sends it to setDeviceInfo, then
         * sends the profile to setProfile and the stored page hash to setPageHash, in that order.
         */
        @JavascriptInterface
        public void init() {
            Map<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonMap.put("deviceModel", Build.MODEL);
            jsonMap.put("deviceOS", "Android");
            jsonMap.put("countryCode", getResources().getConfiguration().locale.getCountry());
            jsonMap.put("pushKey", PreferenceStore.getPushRegistrationChannelId(BaseCrosswalkActivity.this));
            // The push-key-changed flag is read here before it is cleared below, so the page sees
            // a change only once.
            jsonMap.put("pushKeyChanged", PreferenceStore.getPushKeyChanged(BaseCrosswalkActivity.this));
            jsonMap.put("gpsEnabled", isGpsOrNetworkEnabled());
            jsonMap.put("pushAvailable",PreferenceStore.getPushReceiveStatus(BaseCrosswalkActivity.this));

            final String deviceInfo = AppUtil.toJsonString(jsonMap);

            // A profile passed in the intent takes precedence over the stored one.
            String profile = getIntent().getStringExtra("profile");
            if (profile == null) {
                profile = PreferenceStore.getUserProfile(BaseCrosswalkActivity.this);
            }

            PreferenceStore.setPushKeyChanged(BaseCrosswalkActivity.this, false);

            final String response = profile;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mXWalkView != null) {
                        mXWalkView.load("javascript:setDeviceInfo(" + deviceInfo + ")", null);
                        // The profile text goes into the call unquoted, as the argument expression
                        // itself.
                        mXWalkView.load("javascript:setProfile(" + response + ")", null);
                    }
                }
            });

            getPageHash();
        }

        @JavascriptInterface
        public void page_hash(String hash) {
            // Saves the hash; getPageHash returns it later, including on the next init.
            PreferenceStore.setPageHash(BaseCrosswalkActivity.this, hash);
        }

        @JavascriptInterface
        public void removePageHash() {
            PreferenceStore.clearPageHash(BaseCrosswalkActivity.this);
        }

        @JavascriptInterface
        public void getPageHash() {
            // The stored hash is turned into a quoted, escaped JS literal, so its characters can't
            // end the setPageHash call early.
            final String hash = toJsStringLiteral(String.valueOf(PreferenceStore.getPageHash(BaseCrosswalkActivity.this)));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mXWalkView != null) {
                        mXWalkView.load("javascript:setPageHash(" + hash + ")", null);
                    }
                }
            });
        }

        /**
         * Reports the current location only when a provider is on and permission is granted. A
         * denied permission or disabled providers answer straight away with zero coordinates. Any
         * other check state sends nothing here; request code 0 is the one that the location branch
         * of onRequestPermissionsResult handles.
         */
        @JavascriptInterface
        public void gps_current() {
            boolean bEnabled = isGpsOrNetworkEnabled();
            if (bEnabled) {
                PermissionChecker.PermissionCheckState status = PermissionChecker.checkLocationPermission(BaseCrosswalkActivity.this, 0);
                switch (status) {
                    case PERMISSION_CHECK_STATE_TRUE:
                        requestLocation();
                        break;
                    case PERMISSION_CHECK_STATE_FALSE:
                        notifyGpsState(bEnabled, PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE, 0, 0);
                        break;
                    default:
                        break;
                }
            } else {
                notifyGpsState(bEnabled, PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_NONE, 0, 0);
            }
        }

        @JavascriptInterface
        public void uploadImage(String captureType, String contentType, int callbackIndex) {

            // Both values are stored before the permission checks, because the results come back
            // later in onRequestPermissionsResult and onActivityResult, which read these fields.
            uploadContentType = contentType;
            BaseCrosswalkActivity.this.callbackIndex = callbackIndex;

            // A captureType other than "camera" or "gallery" starts nothing and sends no callback.
            if ("camera".equals(captureType)) {
                prepareCameraCapture(callbackIndex);
            } else if ("gallery".equals(captureType)) {
                checkGalleryPermission(callbackIndex);
            }
        }

        @JavascriptInterface
        public void setBackKeyAcitved(boolean bActived) {
            backKeyActivated = bActived;
        }

        @JavascriptInterface
        public void openWindow(String url) {
            Intent open = new Intent(BaseCrosswalkActivity.this, OpenWindowActivity.class);
            // Request code 4: onActivityResult then loads a URL returned by the child window, or
            // forwards an access token.
            open.putExtra("loadUrl", baseUrl + "/" + url);
            startActivityForResult(open, 4);
        }

        @JavascriptInterface
        public void offLineWindow() {
            Intent open = new Intent(BaseCrosswalkActivity.this, OpenWindowActivity.class);
            open.putExtra("loadUrl", "file:///android_asset/main_off.html");
            startActivityForResult(open, 4);
        }

        @JavascriptInterface
        public void closeWindow() {
            finish();
        }

        /**
         * A non-empty url becomes this activity's RESULT_OK result, which a parent that opened it
         * with code 4 loads into its own view; with no url, finish() runs without a result being
         * set.
         */
        @JavascriptInterface
        public void closeWindow(String url) {
            if (url != null && !url.isEmpty()) {
                Intent result = new Intent();
                result.putExtra("loadUrl", url);
                setResult(RESULT_OK, result);
            }
            finish();
        }

        @JavascriptInterface
        public void openModal(String url) {
            Intent open = new Intent(BaseCrosswalkActivity.this, OpenWindowActivity.class);
            open.putExtra("loadUrl", baseUrl + "/" + url);
            open.putExtra("doModal",true);
            startActivityForResult(open, 4);
        }

        @JavascriptInterface
        public void closeModal() {
            finish();
        }

        /**
         * Returns the token and auth type to the opener, whose onActivityResult (code 4) passes
         * them to authComplete.
         */
        @JavascriptInterface
        public void saveAccessToken(String accessToken, String snsType) {
            Intent result = new Intent();
            result.putExtra("accessToken", accessToken);
            result.putExtra("authType", snsType);
            setResult(RESULT_OK, result);
            finish();
        }

        @JavascriptInterface
        public void exit() {
            sendBroadcast(new Intent(ACTION_FINISH_ACTIVITY));
        }

        /**
         * Opens login with a close button; a guest login also closes this window.
         */
        @JavascriptInterface
        public void login(boolean bGuest) {
            Intent login = new Intent(BaseCrosswalkActivity.this, LoginActivity.class);
            login.putExtra("closeBtnEnable", true);
            login.putExtra("guestLoginEnable", bGuest);
            startActivity(login);

            if (bGuest) {
                finish();
            }
        }

        @JavascriptInterface
        public void getGPSStatus() {
            Map<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("status", isGpsOrNetworkEnabled());
            final String status = AppUtil.toJsonString(jsonMap);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mXWalkView != null) {
                        mXWalkView.load("javascript:setGPSStatus(" + status + ")", null);
                    }
                }
            });
        }

        /**
         * Opens the store page for this package; if starting it throws, for example because no app
         * handles market: links, an exit dialog is shown instead.
         */
        @JavascriptInterface
        public void appUpdate() {
            try {
                Intent appUpdate = new Intent(Intent.ACTION_VIEW);
                appUpdate.setData(Uri.parse("market://details?id=" + AppUtil.getAppPackageName()));
                startActivity(appUpdate);
                finish();
            } catch (Exception e) {
                showExitDialog();
            }
        }

        @JavascriptInterface
        public void callGPSSetting() {
            // Code 5 is handled only in the non-OK branch of onActivityResult, which re-reads the
            // provider state and sends it to setGPSStatus.
            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(gpsOptionsIntent, 5);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocationManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location service runs only while the activity is in the foreground; onPause stops
        // it.
        startService(new Intent(this,LocationService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopService(new Intent(this, LocationService.class));
    }

    private void initLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    /**
     * True when either the GPS or the network provider is enabled; location reports treat both the
     * same.
     */
    private boolean isGpsOrNetworkEnabled() {
        boolean bGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean bNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return bGPSEnabled || bNetworkEnabled;
    }

    /**
     * Uses stored coordinates when either one is non-zero and reports them at once. Otherwise it
     * clears the live fix, listens on both providers, and after 15000 ms reports zeros if no fix
     * has arrived, which notifyGpsState turns into reason "retry".
     */
    private void requestLocation() {
        double latitude = Double.parseDouble(PreferenceStore.getLocationLatitude(this));
        double longitude = Double.parseDouble(PreferenceStore.getLocationLongitude(this));

        if (latitude != 0 || longitude != 0) {
            notifyGpsState(isGpsOrNetworkEnabled(), PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_TRUE, latitude, longitude);
        } else {
            this.latitude = 0;
            this.longitude = 0;

            boolean bGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean bNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (bGPSEnabled || bNetworkEnabled) {
                // The same listener is registered for both providers, so whichever delivers first
                // wins, and its removeUpdates call stops both.
                startLocationUpdates(LocationManager.GPS_PROVIDER, locationListener);
                startLocationUpdates(LocationManager.NETWORK_PROVIDER, locationListener);

                final Timer gpsTimer = new Timer();
                TimerTask gpsTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer is cancelled inside its own task so its thread ends after this
                        // single run.
                        gpsTimer.cancel();
                        // A fix that came in during the 15 seconds has already been reported by
                        // locationListener, so nothing more is sent.
                        if (BaseCrosswalkActivity.this.latitude == 0 && BaseCrosswalkActivity.this.longitude == 0) {
                            locationManager.removeUpdates(locationListener);
                            notifyGpsState(true, PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_TRUE, 0, 0);
                        }
                    }
                };
                gpsTimer.schedule(gpsTimerTask, 15000);
            }
        }
    }

    /**
     * Registration is posted to the UI thread because this form of requestLocationUpdates delivers
     * callbacks on the calling thread's Looper.
     */
    private void startLocationUpdates(final String provider, final LocationListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationManager.requestLocationUpdates(provider, 0, 0, listener);
            }
        });
    }

    /**
     * Takes the first fix only: it stores the coordinates for the timeout check, unregisters
     * itself and reports.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            locationManager.removeUpdates(this);
            notifyGpsState(true, PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_TRUE, latitude, longitude);
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }
    };

    /**
     * Builds the setGPS payload. "status" is true only when a provider is on and at least one
     * coordinate is non-zero. "reason" is checked in the order gps, then permission, then retry,
     * and is left out when a real fix exists. Each zero coordinate is replaced on its own by a
     * fixed default before "lat", "lon" and "isKor" are set.
     */
    private void notifyGpsState(boolean bEnableGPS, PermissionChecker.PermissionCheckState status, double latitude, double longitude) {

        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("status", bEnableGPS ? (latitude != 0 || longitude != 0) : false);

        Map<String, Object> bodyMap = new HashMap<>();
        if (!bEnableGPS) {
            bodyMap.put("reason", "gps");
        } else if (status == PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE) {
            bodyMap.put("reason", "permission");
        } else if (latitude == 0 && longitude == 0) {
            bodyMap.put("reason", "retry");
        }

        if (latitude == 0) {
            latitude = 37.56574630737305;
        }
        if (longitude == 0) {
            longitude = 126.97713470458984;
        }

        bodyMap.put("lat", latitude);
        bodyMap.put("lon", longitude);
        // With the defaults, 37.5657 lies inside 33–39 and 126.977 inside 124–132, so a report
        // with no fix gets isKor true.
        if (latitude > 33.0 && latitude < 39.0 &&
                longitude > 124.0 && longitude < 132.0) {   // 위도 33~39, 경도 124~132 사이
            bodyMap.put("isKor", true);
        } else {
            bodyMap.put("isKor", false);
        }

        jsonMap.put("body", bodyMap);

        final String response = AppUtil.toJsonString(jsonMap);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.load("javascript:setGPS(" + response + ")", null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // isGranted ends true only if every result is granted: the loop stops at the first denial,
        // and an empty grantResults leaves it false.
        boolean isGranted = false;
        int i = 0;
        for (int result : grantResults) {

            if (result == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            } else {
                isGranted = false;
            }

            if (!isGranted) break;

            AppLog.logDebug("permissionTest::permission::" + permissions[i]);
            AppLog.logDebug("permissionTest::isGranted::" + isGranted);
            i++;
        }

        // Permission request codes: 0 location, 1 storage for gallery, 2 camera, 3 storage before
        // the camera check.
        switch (requestCode) {
            case 0:
                boolean bActive = false;
                // Fine or coarse location granted is enough; any other permission in the result
                // makes a permission-failure report on its own.
                for (int ii = 0; ii < permissions.length; ii++) {

                    String permission = permissions[ii];
                    int grantResult = grantResults[ii];

                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            bActive = true;
                        }
                    } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            bActive = true;
                        }
                    } else {
                        notifyGpsState(isGpsOrNetworkEnabled(), PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE, 0, 0);
                    }
                }
                // fine, coarse 중 하나만 허용돼도 위치를 요청한다 (PermissionChecker 와 같음)
                if (bActive) {
                    requestLocation();
                } else {
                    notifyGpsState(isGpsOrNetworkEnabled(), PermissionChecker.PermissionCheckState.PERMISSION_CHECK_STATE_FALSE, 0, 0);
                }
                break;
            case 1:

                if (isGranted) {
                    launchGalleryPick(callbackIndex);
                } else {
                    sendUploadFailure(callbackIndex);
                }
                break;

            case 2:

                if (isGranted) {
                    launchCamera(callbackIndex);
                } else {
                    sendUploadFailure(callbackIndex);
                }
                break;

            case 3:
                if (isGranted) {
                    // Storage is granted, so the camera permission is checked next; the camera
                    // opens only after both.
                    checkCameraPermission(callbackIndex);
                } else {
                    sendUploadFailure(callbackIndex);
                }
                break;
        }
    }

    /**
     * Second step of the camera flow, with request code 2; a pending check sends nothing and
     * finishes in onRequestPermissionsResult.
     */
    private void checkCameraPermission(int index) {

        PermissionChecker.PermissionCheckState status = PermissionChecker.checkCameraPermission(this, 2);
        switch (status) {
            case PERMISSION_CHECK_STATE_TRUE:
                launchCamera(callbackIndex);
                break;
            case PERMISSION_CHECK_STATE_FALSE:
                sendUploadFailure(index);
                break;
            default:
                break;
        }
    }

    /**
     * First step of the camera flow: storage is checked with request code 3, and only then the
     * camera.
     */
    private void prepareCameraCapture(int index) {
        PermissionChecker.PermissionCheckState status = PermissionChecker.checkStoragePermission(this, 3);
        switch (status) {
            case PERMISSION_CHECK_STATE_TRUE:
                checkCameraPermission(index);
                break;
            case PERMISSION_CHECK_STATE_FALSE:
                sendUploadFailure(index);
                break;
            default:
                break;
        }
    }

    // 카메라 실행.
    private void launchCamera(int index) {

        callbackIndex = index;
        // The camera writes its full-size photo to this temp file through EXTRA_OUTPUT, so the
        // result intent may carry no data URI.
        captureUri = createTempImageUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        startActivityForResult(intent, 1);
    }

    /**
     * Storage check for the gallery with request code 1; on grant the picker opens, either here or
     * later from onRequestPermissionsResult.
     */
    private void checkGalleryPermission(int index) {
        PermissionChecker.PermissionCheckState status = PermissionChecker.checkStoragePermission(this, 1);
        switch (status) {
            case PERMISSION_CHECK_STATE_TRUE:
                launchGalleryPick(index);
                break;
            case PERMISSION_CHECK_STATE_FALSE:
                sendUploadFailure(index);
                break;
            default:
                break;
        }
    }

    // 갤러리 실행.
    private void launchGalleryPick(int index) {

        callbackIndex = index;
        // The picker doesn't write here; this temp file becomes the target for the resized copy of
        // the chosen image.
        captureUri = createTempImageUri();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    // 업로드 실패 콜백 전송
    private void sendUploadFailure(int index) {
        final Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("id", index);
        resultMap.put("result", "false");
        resultMap.put("reason", "permission");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.load("javascript:uploadCallback(" + AppUtil.toJsonString(resultMap) + ")", null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Map<String, Object> uploadMap = new HashMap<>();
        if (resultCode == RESULT_OK) {

            // Activity request codes: 1 camera, 2 gallery, 3 crop, 4 child window, 5 location
            // settings.
            switch (requestCode) {

                case 1:   // 카메라로 촬영한 경우
                case 2:  // 갤러리에서 선택한 경우
                    if ("profile".equals(uploadContentType)) {   // 프로필 업로드의 경우 -> 자르기 (자를 이미지는 temp 파일에 저장)
                        // A gallery pick returns its content URI in data; a camera shot has no
                        // data URI, so the captureUri file is used.
                        Uri selectedImage = data != null && data.getData() != null ? data.getData() : captureUri;
                        startCropImage(selectedImage);
                    } else {    // 일반 이미지 업로드 (업로드할 이미지를 처리함)
                        Uri selectedImage = data != null && data.getData() != null ? data.getData() : captureUri;
                        String imagePath = selectedImage.getPath();
                        // imagePath=/external/images/media/2936, uri : content//media/external/images/media/2936
                        if (requestCode == 2) {   // 갤러리에서 선택했을 경우 처리

                            imagePath = getRealPathFromUri(selectedImage);
                            if (imagePath == null) {   // 경로를 알 수 없으면 취소와 같이 실패를 알린다
                                onActivityResult(requestCode, RESULT_CANCELED, data);
                                break;
                            }
                        }
                        // Camera photos are read straight from the temp file's path; gallery
                        // images from their MediaStore path. Either way the rotated, downsized
                        // JPEG overwrites captureUri's file, which is then uploaded.
                        resizeAndSaveImage(imagePath, captureUri.getPath(), true);
                        uploadFile(captureUri.getPath(), true);
                    }
                    break;

                case 3:
                    // The crop result replaces the pre-crop temp file, so that file is deleted
                    // first.
                    File selectFile = new File(captureUri.getPath());
                    if (selectFile.exists()) {
                        selectFile.delete();
                    }
                    // The crop output is resized in place without EXIF rotation before upload.
                    resizeAndSaveImage(cropUri.getPath(), cropUri.getPath(), false);
                    uploadFile(cropUri.getPath(), true);
                    break;

                case 4:
                    // The child window returns either a URL to load here or an access token with
                    // auth type; if neither is present, nothing is sent.
                    final String url = data.getStringExtra("loadUrl");
                    if (url != null && !url.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.load(url, null);
                            }
                        });
                    } else {
                        String accessToken = data.getStringExtra("accessToken");
                        String authType = data.getStringExtra("authType");

                        if (accessToken != null && !accessToken.isEmpty() && authType != null && !authType.isEmpty()) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("accessToken", accessToken);
                            resultMap.put("authType", authType);

                            final String responseData = AppUtil.toJsonString(resultMap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.load("javascript:authComplete(" + responseData + ")", null);
                                }
                            });
                        }
                    }
                    break;

            }
        } else {
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                    // A cancelled camera, gallery or crop step still answers the page, with result
                    // "false" under the stored callback index.
                    uploadMap.put("id", callbackIndex);
                    uploadMap.put("result", "false");

                    final String responseData = AppUtil.toJsonString(uploadMap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.load("javascript:uploadCallback(" + responseData + ")", null);
                            }
                        }
                    });
                    break;
                case 5:
                    final Map<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("status", isGpsOrNetworkEnabled());
                    final String status = AppUtil.toJsonString(jsonMap);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.load("javascript:setGPSStatus(" + status + ")", null);
                            }
                        }
                    });
            }
        }
    }

    //uri = content://media/external/images/media/2939 를
    // 절대경로로 변환시켜 준다. ex) mnt/sdcard/test.png.....
    // 경로를 알 수 없으면 (커서 없음, 데이터 컬럼 없음, 빈 결과) null.
    private String getRealPathFromUri(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};

        // managedQuery ties the cursor to this activity's lifecycle, so it isn't closed here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);

        // A column index of -1 (no cursor, or no DATA column) and an empty cursor both make the
        // method return null.
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }

        return cursor.getString(column_index);
    }

    private void uploadFile(final String path, boolean doDelete) {

        MultipartUploader helper;
        final Map<String, Object> uploadMap = new HashMap<>();
        // The index is copied now, so a later uploadImage changing callbackIndex can't alter the
        // id this upload reports.
        int id = callbackIndex;
        final File file = new File(path);

        helper = new MultipartUploader(new ResponseCallback() {

            // On success the server's response text is passed through as resultBody next to result
            // "true".
            public void onSuccess(final String response) {

                AppLog.logDebug("response::" + response);

                uploadMap.put("id", id);
                uploadMap.put("result", "true");
                uploadMap.put("resultBody", response);

                final String responseData = AppUtil.toJsonString(uploadMap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.load("javascript:uploadCallback(" + responseData + ")", null);
                    }
                });
            }

            public void onFailure(Exception e) {
                uploadMap.put("id", id);
                uploadMap.put("result", "false");

                final String responseData = AppUtil.toJsonString(uploadMap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.load("javascript:uploadCallback(" + responseData + ")", null);
                    }
                });
            }

        });

        // The request carries the saved auth token and the content type chosen by uploadImage;
        // doDelete is passed through to the uploader.
        helper.upload(PreferenceStore.getAuthToken(this), uploadContentType, file, doDelete);
    }

    // 이미지 사이즈 축소
    @SuppressWarnings("deprecation")
    private String resizeAndSaveImage(String image, String temp, boolean bRotate) {

        long startTime = System.currentTimeMillis();

        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, bitmapOption);

        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        int rotate = 0;
        // EXIF is read only when rotation is asked for; an unreadable tag leaves rotate at 0.
        if (bRotate) {
            try {
                ExifInterface exif = new ExifInterface(image);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }

            } catch (IOException e) {
            }
        }

        int size;
        switch (rotate) {
            case 90:
            case 180:
                size = bitmapOption.outHeight;
                // For example, a 4032 by 3024 photo gives 4032 / 1080 = 3 (integer division). Any
                // side under 1080 gives 0, which is raised to 1 below, meaning full size.
                factoryOptions.inSampleSize = size / 1080;
                break;
            default:
                size = bitmapOption.outWidth > bitmapOption.outHeight ? bitmapOption.outWidth : bitmapOption.outHeight;
                factoryOptions.inSampleSize = size / 1080;
                break;
        }

        if (factoryOptions.inSampleSize == 0) {
            factoryOptions.inSampleSize = 1;
        }

        Bitmap newBitmap = BitmapFactory.decodeFile(image, factoryOptions);
        if (bRotate) {
            Matrix matrix = new Matrix();
            // Rotating about the center with filtering; createBitmap returns a new bitmap sized
            // for the turned image.
            matrix.setRotate(rotate, (float) newBitmap.getWidth() / 2, (float) newBitmap.getHeight() / 2);
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                    newBitmap.getHeight(), matrix, true);
        }

        saveBitmapToFile(newBitmap, temp);

        long endTime = System.currentTimeMillis();
        AppLog.logDebug("File generation : " + (endTime - startTime));

        return temp;
    }

    private void saveBitmapToFile(Bitmap bitmap, String imagePath) {

        File fileCacheItem = new File(imagePath);
        OutputStream out = null;
        try {
            // createNewFile only returns false when the file exists, and FileOutputStream
            // truncates it anyway, so an existing file is overwritten.
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            // Quality 100 keeps JPEG loss as low as possible; errors are only logged, and the
            // upload goes ahead with whatever the file holds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            AppLog.logException("", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.logException("", e);
                }
            }
        }
    }

    // 이미지 자르기
    private void startCropImage(Uri url) {

        // Cropping starts only when a capture temp file exists; the image URI falls back to it
        // when url is null.
        if (captureUri != null) {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(url == null ? captureUri : url, "image/*");
            cropIntent.putExtra("crop", true);
            // Asks for a square 340 by 340 crop with aspect ratio 1:1.
            cropIntent.putExtra("outputX", 340);
            cropIntent.putExtra("outputY", 340);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("noFaceDetection", true);

            cropUri = createTempImageUri();
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            startActivityForResult(cropIntent, 3);
        }
    }

    // 임시파일 생성
    private Uri createTempImageUri() {

        File tmpDir = new File(StoragePaths.tempDir);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        boolean result = false;
        // The current millisecond is used in the name so each call gets its own file; a leftover
        // file with the same name is removed first.
        File file = new File(StoragePaths.tempDir, "temp" + System.currentTimeMillis() + ".jpg");

        try {
            if (file.exists()) {
                file.delete();
            }

            result = file.createNewFile();

        } catch (IOException e) {
            AppLog.logException("", e);
        }

        // Returns null when the file could not be created.
        if (result) {
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    private void showExitDialog() {
        // Skipped when the activity is already finishing, so no dialog is shown on a closing
        // window.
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

    @Override
    public void onBackPressed() {
        // When the page has turned the back key off, the press is handed to its catchBackEvent
        // handler instead.
        if (backKeyActivated) {
            super.onBackPressed();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.load("javascript:catchBackEvent()", null);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the XWalkView together with the activity.
        super.onDestroy();

        if (webView != null) {
            webView.onDestroy();
        }
    }
}
