/*
 * Walks the avatar flow from the user info screen: pick a picture, crop it, upload it and refresh
 * the session user, plus the cancel, camera and unreadable-picture paths. started() takes the
 * screen's latest for-result request, keeps it in a one-slot array so later results go back with
 * the same request intent, and builds the started screen. Media answers image queries with one row
 * naming the picture file. The test object subscribes on EventBus and counts avatar change events,
 * which mark the end of the upload. Native graphics mode gives bitmaps real pixels, so they can be
 * encoded, decoded and cropped.
 */
package com.ixvovan.e_running.ui.user;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.GridView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.event.AvatarChangedEvent;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.ui.photo.PhotoCropActivity;
import com.ixvovan.e_running.ui.photo.PhotoSelectActivity;
import com.yalantis.ucrop.view.UCropView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarFlowTest extends ApiTestBase {

    /** The device's image store, holding one picture. */
    public static class Media extends ContentProvider {
        /**
         * File path returned by every query; set before the provider is registered.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order: every query returns exactly one
            // row, with only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Counted by onAvatarChanged; the upload has finished once it reaches 1.
     */
    private int avatarEvents;

    @Subscribe
    public void onAvatarChanged(AvatarChangedEvent event) {
        avatarEvents++;
    }

    /** The activity the screen started for result, built and shown. */
    private static <T extends Activity> T started(Activity from, Class<T> type, ShadowActivity.IntentForResult[] request) {
        // The array slot carries the request out, so receiveResult can later reply with the same
        // intent.
        request[0] = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request[0].intent).setup().get();
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndShown() throws Exception {
        signUp();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        // An 800x600 solid blue PNG in the cache directory serves as the device's only picture.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.picture = picture.getPath();
        // Registered under MediaStore.AUTHORITY so the picker's image queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        EventBus.getDefault().register(this);
        try {
            UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];

            // pick: the grid holds the camera cell and the device's picture
            info.findViewById(R.id.ob_avatar).performClick();
            PhotoSelectActivity select = started(info, PhotoSelectActivity.class, request);
            Fragment selector = select.getSupportFragmentManager().findFragmentById(R.id.fl_photos_frame);
            GridView grid = (GridView) selector.getView();
            // The grid fills in later; two cells are expected: the camera at 0 and the picture at
            // 1.
            idleUntil(() -> grid.getChildCount() == 2);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertTrue(select.isFinishing());
            // The picker's result is forwarded to the info screen, which then starts the crop
            // screen.
            shadowOf(info).receiveResult(request[0].intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

            // crop: saved once the picture has loaded
            PhotoCropActivity crop = started(info, PhotoCropActivity.class, request);
            assertEquals(Uri.fromFile(picture), request[0].intent.getParcelableExtra("input_uri"));
            // Waits for the menu to be enabled instead of a fixed time.
            idleUntil(() -> crop.findViewById(R.id.tb_menu).isEnabled());
            // the frame's corner dragged in: the frame stays square
            UCropView frame = crop.findViewById(R.id.ucv_crop);
            RectF square = frame.getOverlayView().getCropViewRect();
            long time = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // The touch goes down at the frame's bottom-right corner, then moves and lifts one
                // third of the width to the left, at the same y.
                float x = action == MotionEvent.ACTION_DOWN ? square.right : square.right - square.width() / 3;
                frame.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, square.bottom, 0));
            }
            crop.findViewById(R.id.tb_menu).performClick();
            // Saving finishes later, so the test waits until the crop screen is finishing.
            idleUntil(crop::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            shadowOf(info).receiveResult(request[0].intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

            // upload, then the user fetched again into the session
            idleUntil(() -> avatarEvents == 1);
            String avatar = UserSession.getUser().getAvatar();
            assertNotNull(avatar);
            try (Response served = MyokHttp.getOkhttp().newCall(new Request.Builder().url(avatar).build()).execute()) {
                Bitmap uploaded = BitmapFactory.decodeStream(served.body().byteStream());
                // Both sides are 600, so the uploaded image is square, as tall as the 800x600
                // source.
                assertEquals(600, uploaded.getWidth());
                assertEquals(600, uploaded.getHeight());
            }
        } finally {
            // Unregistered in finally, so a failed assertion does not leave this test object
            // subscribed.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aCancelledPickOrAFailedCropGoesNoFurtherAndACameraShotIsPicked() {
        // as on a device, the app's external files lie under external storage's Android/data/
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().toPath());
        signUp();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        info.findViewById(R.id.ob_avatar).performClick();
        PhotoSelectActivity select = started(info, PhotoSelectActivity.class, request);
        // A cancelled picker result makes the info screen start nothing more.
        shadowOf(info).receiveResult(request[0].intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        // no pictures on the device: only the camera, whose shot is scanned into the gallery and picked
        GridView grid = (GridView) select.getSupportFragmentManager().findFragmentById(R.id.fl_photos_frame).getView();
        idleUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The camera intent carries an EXTRA_OUTPUT uri naming where the shot is to be written.
        Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A RESULT_OK with null data is enough: the picker finishes with the shot's path as its
        // one selected photo.
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        ArrayList<String> paths = shadowOf(select).getResultIntent().getStringArrayListExtra("selected_photo_paths");
        assertEquals(1, paths.size());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast carries the shot's file uri, which scans it into the gallery.
        assertEquals(Uri.fromFile(new File(paths.get(0))), broadcasts.get(broadcasts.size() - 1).getData());

        // a picture that can't be read: the crop screen says so and gives nothing back
        shadowOf(info).receiveResult(request[0].intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        PhotoCropActivity crop = started(info, PhotoCropActivity.class, request);
        idleUntil(crop::isFinishing);
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
