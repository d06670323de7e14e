/*
 * Tests the bridge's uploadImage end to end under Robolectric, driving the gallery pick, camera
 * capture and crop screens by handing their results back through the shadow activity. A content
 * provider registered under the "media" authority gives each added file path a content URI. The
 * URI's last segment is the path's index in a static list, and queries on the URI answer that path
 * in the DATA column. Each test opens the main screen through WebShell, then waits for the page's
 * uploadCallback script and checks its fields. The static path list is shared by every test and is
 * cleared in setUp before the provider is registered.
 */
package net.alnelin.alice.common.base;

import static net.alnelin.alice.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.RecordingWebView;
import net.alnelin.alice.TestSupport;
import net.alnelin.alice.WebShell;
import net.alnelin.alice.common.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The bridge's uploadImage, from the pick or the camera through resizing to the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UploadImageTest {

    /** The media store: scanned files get content URIs, whose queries answer the file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each path's position in this list is the number at the end of its URI. The list is
         * static so that the test methods and the provider instance Robolectric creates see the
         * same entries.
         */
        static final List<String> paths = new ArrayList<>();

        static Uri add(String path) {
            paths.add(path);
            // The index is taken after adding, so the first path gets .../media/0 and the second
            // gets .../media/1.
            return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
        }

        /**
         * A non-numeric last segment throws NumberFormatException, and an index never handed out
         * throws IndexOutOfBoundsException.
         */
        static String pathOf(Uri uri) {
            return paths.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Any method name is treated alike: arg is registered as a new path and its URI is
         * returned under EXTRA_STREAM, so a caller passing a file path gets a URI that query can
         * map back.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has one DATA column and one row, whatever projection, selection or sort
            // order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pathOf(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private WebShell<MainActivity> shell;
    private ShadowActivity screen;

    @Before
    public void setUp() {
        // Without this clear, the static list would keep paths from earlier tests and indices
        // would not start at 0.
        MediaProvider.paths.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shell = WebShell.main(new Intent());
        screen = shadowOf(shell.activity);
    }

    private static void writeImage(String path) throws Exception {
        // Writes a 1600 by 1200 all-black RGB JPEG, because a new TYPE_INT_RGB image starts with
        // every pixel zero.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
    }

    private Map<String, Object> uploadResult() throws Exception {
        // The upload finishes off the test thread, so this polls until the page has been sent
        // uploadCallback. It then returns that call's parsed fields.
        waitUntil(() -> shell.lastCall("uploadCallback") != null);
        return shell.lastCall("uploadCallback");
    }

    private void assertUploaded(int id, String contentType) throws Exception {
        Map<String, Object> result = uploadResult();
        assertEquals(id, result.get("id"));
        assertEquals("true", result.get("result"));
        // resultBody arrives as a JSON string. Its contentType must echo the type argument given
        // to uploadImage, and its path must lie under /files/uploads/.
        Map<String, Object> stored = AppUtil.parseJsonToMap((String) result.get("resultBody"));
        assertEquals(contentType, stored.get("contentType"));
        assertEquals(Boolean.TRUE, ((String) stored.get("path")).startsWith("/files/uploads/"));
    }

    @Test
    public void galleryImageIsResizedAndUploaded() throws Exception {
        TestSupport.grantAllPermissions();
        File picked = File.createTempFile("picked", ".jpg");
        writeImage(picked.getPath());

        // The arguments are the source, the upload type, and the id that the callback echoes back.
        shell.bridge.uploadImage("gallery", "post", 3);
        Intent pick = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is registered with the provider so that the activity result carries a
        // content URI that resolves to the file's path.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaProvider.add(picked.getPath())));

        assertUploaded(3, "post");
    }

    @Test
    public void profilePhotoFromTheCameraIsCroppedThenUploaded() throws Exception {
        TestSupport.grantAllPermissions();
        shell.bridge.uploadImage("camera", "profile", 4);
        Intent capture = screen.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT on the capture intent is a provider URI. The image is written to the path
        // it maps to before the OK result is returned, as a camera would do.
        writeImage(MediaProvider.pathOf((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        screen.receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = screen.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output is a URI whose own path is the file, so unlike the capture output it is
        // written without going through the provider.
        writeImage(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        screen.receiveResult(crop, Activity.RESULT_OK, null);

        assertUploaded(4, "profile");
    }

    @Test
    public void refusedCameraPermissionOrCancelledPickAnswersFalse() throws Exception {
        shell.bridge.uploadImage("camera", "post", 5);
        // No permission was granted, so uploadImage asked for it. Denying the camera on request
        // code 2 answers false with reason "permission".
        shell.activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Map<String, Object> result = uploadResult();
        assertEquals("false", result.get("result"));
        assertEquals("permission", result.get("reason"));

        TestSupport.grantAllPermissions();
        // Clearing the recorded scripts makes uploadResult wait for this upload's callback instead
        // of returning the one already recorded.
        shell.scripts().clear();
        shell.bridge.uploadImage("gallery", "post", 6);
        // A cancelled pick still answers, with the new id 6 and result false.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        result = uploadResult();
        assertEquals(6, result.get("id"));
        assertEquals("false", result.get("result"));

        shell.scripts().clear();
        shell.bridge.uploadImage("gallery", "post", 7);
        // No provider serves the "nothing" authority, so the picked URI cannot be turned into a
        // file and the upload answers false.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
        result = uploadResult();
        assertEquals(7, result.get("id"));
        assertEquals("false", result.get("result"));
    }

    @Test
    public void cameraWaitsForTheStoragePermissionAndStopsOnItsRefusal() throws Exception {
        // Only CAMERA is granted, so the storage permissions still have to be asked for.
        shadowOf(shell.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shell.bridge.uploadImage("camera", "post", 8);
        // The permission request is the only screen started, so capture is held back until storage
        // is answered.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", screen.getNextStartedActivity().getAction());
        assertNull(screen.getNextStartedActivity());
        // The storage answer comes back on request code 3. Granting both permissions starts
        // capture exactly once.
        shell.activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, screen.getNextStartedActivity().getAction());
        assertNull(screen.getNextStartedActivity());

        // Denying on the same request code starts nothing further and answers the page with reason
        // "permission".
        shell.activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(screen.getNextStartedActivity());
        assertEquals("permission", uploadResult().get("reason"));
    }
}
