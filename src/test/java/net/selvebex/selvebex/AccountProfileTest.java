package net.selvebex.selvebex;

import static net.selvebex.selvebex.AccountSignInTest.body;
import static net.selvebex.selvebex.AccountSignInTest.openMoreTab;
import static net.selvebex.selvebex.testing.AppDriver.fragmentIn;
import static net.selvebex.selvebex.testing.AppDriver.waitForRequest;
import static net.selvebex.selvebex.testing.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.camera.Gallery;
import net.selvebex.selvebex.testing.AppDriver;
import net.selvebex.selvebex.testing.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The user's own profile: the onboarding wizard for an incomplete profile, Edit Profile from the
 * More tab, and adding a picture from the gallery or the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    private static final String SAVED_PROFILE = "{\"profile\":{\"year\":\"2027\",\"gender\":\"Female\","
            + "\"tags\":{\"interests\":[],\"majors\":[],\"greek_life\":[],\"organizations\":[]},"
            + "\"about_me\":\"Loves chess\"}}";

    private static final String UPLOADED = "{\"image_url\":\"http://127.0.0.1:1/ada.jpg\","
            + "\"image_urls\":[\"http://127.0.0.1:1/ada.jpg\",\"http://127.0.0.1:1/new.jpg\"]}";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /** A picture file on the device, as a camera or the gallery would leave it. */
    private static File pictureFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Stands in for the device's media provider: its image rows are (_ID, DATA). */
    public static class MediaProvider extends ContentProvider {
        static String[] paths = new String[0];

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[] {i + 1, paths[i]});
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "99"); }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media store holds these image files, oldest first. */
    private static void mediaStoreHolds(String... paths) {
        MediaProvider.paths = paths;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private static View openEditProfile(SelvebexMainActivity activity) {
        openMoreTab(activity).findViewById(R.id.edit_button).performClick();
        AppDriver.idle();
        Fragment edit = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(edit instanceof EditProfileFragment);
        return edit.getView();
    }

    /** Taps the first free picture slot of Edit Profile and picks a button of "Upload Photo". */
    private static void choosePhotoSource(View editProfile, int button) {
        GridView slots = (GridView) editProfile.findViewById(R.id.empty_pictures_grid);
        slots.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void onboardingForAMissingYearSendsTheProfileAndCloses() throws Exception {
        TestServer.reply("PUT", "profiles/expanded/7", 200, SAVED_PROFILE);
        final SelvebexMainActivity activity = AppDriver.startSignedInWithVital(AppDriver.fixture("account_vital_no_year.json"));
        Fragment onboarding = fragmentIn(activity, R.id.overlay_placeholder);
        assertTrue(onboarding instanceof OnBoardingFragment);
        View wizard = onboarding.getView();
        assertTrue(wizard.findViewById(R.id.gender_class_year_section).isShown());

        wizard.findViewById(R.id.female_button).performClick();
        ((ViewGroup) wizard.findViewById(R.id.year_icon_container)).getChildAt(2)
                .findViewById(R.id.year_icon).performClick();
        for (int step = 1; step < 5; step++) {
            wizard.findViewById(R.id.next_button).performClick();
        }
        assertTrue(wizard.findViewById(R.id.interests_section).isShown());
        assertTrue(wizard.findViewById(R.id.about_me_text).isShown());
        ((EditText) wizard.findViewById(R.id.about_me_text)).setText("Loves chess");
        wizard.findViewById(R.id.next_button).performClick();
        JSONObject sent = body(waitForRequest("PUT", "profiles/expanded/7"));
        waitForToast("Updated Profile");
        AppDriver.idle();

        assertEquals("Female", sent.getString("gender"));
        assertEquals("2027", sent.getString("year"));
        assertEquals("Loves chess", sent.getString("about_me"));
        assertEquals("2027", activity.user.getYear());
        assertNull(FragmentManagerHelper.onBoardingFragment);
    }

    @Test
    public void editProfileSendsTheAboutMeAndKeepsTheSavedProfile() throws Exception {
        TestServer.reply("PUT", "profiles/expanded/7", 200, SAVED_PROFILE);
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        View edit = openEditProfile(activity);

        ((EditText) edit.findViewById(R.id.about_me_text)).setText("Loves chess");
        edit.findViewById(R.id.update_button).performClick();
        JSONObject sent = body(waitForRequest("PUT", "profiles/expanded/7"));
        waitForToast("Updated Profile");

        assertEquals("Loves chess", sent.getString("about_me"));
        assertEquals("Female", sent.getString("gender"));
        assertEquals("2027", sent.getString("year"));
        assertEquals("Loves chess", activity.user.getAboutMe());
        assertTrue(edit.findViewById(R.id.update_button).isEnabled());
    }

    @Test
    public void editProfileKeepsACustomGender() throws Exception {
        TestServer.reply("PUT", "profiles/expanded/7", 200, SAVED_PROFILE);
        JSONObject vital = AppDriver.vital();
        vital.getJSONObject("self_user").getJSONObject("profile").put("gender", "Custom").put("custom_gender", "Nonbinary");
        SelvebexMainActivity activity = AppDriver.startSignedInWithVital(vital.toString());
        openEditProfile(activity).findViewById(R.id.update_button).performClick();
        JSONObject sent = body(waitForRequest("PUT", "profiles/expanded/7"));

        assertEquals("Custom", sent.getString("gender"));
        assertEquals("Nonbinary", sent.getString("custom_gender"));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndShown() throws Exception {
        TestServer.reply("POST", "pictures/7", 200, UPLOADED);
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        View edit = openEditProfile(activity);

        choosePhotoSource(edit, DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Gallery.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(2, gallery.requestCode);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", pictureFile().getAbsolutePath()));
        TestServer.Request upload = waitForRequest("POST", "pictures/7");
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.user.getImageUrls().size() == 2;
            }
        });

        assertTrue(upload.body.contains("name=\"image_data\""));
        assertTrue(upload.cookies.contains("token-7"));
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        TestServer.reply("POST", "pictures/7", 200, UPLOADED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final SelvebexMainActivity activity = AppDriver.startSignedIn();
        String path = pictureFile().getAbsolutePath();
        mediaStoreHolds(path);
        View edit = openEditProfile(activity);

        choosePhotoSource(edit, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(100, camera.requestCode);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        TestServer.Request upload = waitForRequest("POST", "pictures/7");
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.user.getImageUrls().size() == 2;
            }
        });

        assertEquals(path, activity.pendingPicturePath);
        assertTrue(upload.body.contains("name=\"image_data\""));
    }

    @Test
    public void theGalleryListsTheDevicePicturesNewestFirstAndReturnsTheTappedOne() {
        mediaStoreHolds("/sdcard/DCIM/old.jpg", "/sdcard/DCIM/new.jpg");
        final Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
        AppDriver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
            }
        });

        grid.getChildAt(0).findViewById(R.id.thumbImage).performClick();

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals("/sdcard/DCIM/new.jpg", shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }

    /** A media store whose images were all taken long before any capture. */
    public static class OldPhotosMediaProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN});
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[] {i + 1, paths[i], 1000L});
            }
            return cursor;
        }
    }

    @Test
    public void aCameraThatAddsNoPhotoDoesNotUploadAnOlderGalleryPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelvebexMainActivity activity = AppDriver.startSignedIn();
        MediaProvider.paths = new String[] {pictureFile().getAbsolutePath()};
        Robolectric.setupContentProvider(OldPhotosMediaProvider.class, MediaStore.AUTHORITY);
        View edit = openEditProfile(activity);

        choosePhotoSource(edit, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        AppDriver.idle();

        assertNull(activity.pendingPicturePath);
        assertNull(TestServer.lastRequest("POST", "pictures/7"));
    }
}
