/*
 * Calls the picker and save methods on a live AndroidPlugin and plays the system screens by
 * answering each started activity with a result. inGallery registers bytes under a content URI so
 * the plugin can read a picked file. answer() checks the request code of the next started screen
 * and returns a result to it. The plugin's replies are read from UnityPlayer.messages as
 * "object/method/result" strings: first the kind of pick, then eResult_Success or eResult_Failed.
 * Further tests check saved file sizes and bytes, the MediaStore inserts of the DCIM save, the
 * scanner's launch extras, and that screen recording starts its service only after consent.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.netease.tools.CommonUtil.ENUM_RESULT;
import com.netease.tools.ScreenRecorderMgr;
import com.netease.tools.ScreenRecorderService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The pickers and gallery saves that Unity calls on AndroidPlugin, answered as the system screens would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AndroidPluginPickersTest.GalleryImages.class)
public class AndroidPluginPickersTest {
    /** The gallery decodes the picked image itself (Robolectric's own answers a fixed 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws java.io.IOException {
            try (java.io.InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AndroidPlugin activity;
    private String dir;

    @Before
    public void start() {
        // UnityPlayer.messages is static and outlives a test, so it is cleared first;
        // assertReplies compares the whole list.
        UnityPlayer.messages.clear();
        // Set before the activity is built, so its native library folder is the test JVM's library
        // path.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        dir = tmp.getRoot().getPath();
    }

    private static byte[] png(int w, int h) {
        // A solid red w×h image encoded as PNG gives gallery content whose dimensions are known.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Uri inGallery(String uri, byte[] bytes) {
        Uri u = Uri.parse(uri);
        // The registered stream is what openInputStream on this URI returns, and that is what the
        // GalleryImages shadow decodes.
        shadowOf(activity.getContentResolver()).registerInputStream(u, new ByteArrayInputStream(bytes));
        return u;
    }

    /** Answers the screen the activity started last for a result, checking its request code. */
    private Intent answer(int requestCode, int resultCode, Intent data) {
        // Taking the entry consumes it, so successive calls answer the started screens in the
        // order they were started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // receiveResult delivers the result to the activity's onActivityResult under the request
        // code the screen was started with.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private void assertReplies(String... replies) {
        // The whole list must match in order, so an extra, missing or reordered reply fails.
        assertEquals(Arrays.asList(replies), UnityPlayer.messages);
    }

    @Test
    public void avatarIsPickedCroppedAndSavedAsPng() throws Exception {
        // This variant takes a target folder, so the cropped avatar should be saved to dir/me.png.
        activity.SettingAvaterFormMobileNew("Player", "OnAvatar", "me.png", dir);
        // The picker's request code is eResult_Picture's ordinal, so reordering ENUM_RESULT
        // changes the codes these answers expect.
        answer(ENUM_RESULT.eResult_Picture.ordinal(), Activity.RESULT_OK,
                new Intent().setData(inGallery("content://media/external/images/media/7", png(300, 200))));

        // After a good pick the plugin starts the crop screen, with eResult_Success's ordinal as
        // its request code.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(ENUM_RESULT.eResult_Success.ordinal(), crop.requestCode);
        // The crop screen writes its 900x900 result where it was told to.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            BitmapFactory.decodeByteArray(png(900, 900), 0, png(900, 900).length).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the plugin must read the crop from the EXTRA_OUTPUT
        // file rather than from the result intent.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The saved file decodes at 900 wide, the size the crop screen wrote, and the temporary
        // crop file must already be gone.
        Bitmap saved = BitmapFactory.decodeFile(dir + "/me.png");
        assertEquals(900, saved.getWidth());
        assertFalse(cropped.exists());
        assertReplies("Player/OnAvatar/eResult_Picture", "Player/OnAvatar/eResult_Success");
    }

    @Test
    public void wholePictureIsScaledToFit1024x768() {
        // This variant saves the whole picture without a crop screen, so the file exists as soon
        // as the pick is answered.
        activity.SettingTotalAvaterFormMobileNew("Player", "OnPhoto", "photo.png", dir);
        answer(ENUM_RESULT.eResult_Picture.ordinal(), Activity.RESULT_OK,
                new Intent().setData(inGallery("content://media/external/images/media/8", png(2048, 1024))));

        Bitmap saved = BitmapFactory.decodeFile(dir + "/photo.png");
        // A 2048x1024 picture scales by the smaller of 1024/2048 and 768/1024, which is 0.5. That
        // gives 1024x512, keeping the aspect ratio within 1024x768.
        assertEquals(1024, saved.getWidth());
        assertEquals(512, saved.getHeight());
        assertReplies("Player/OnPhoto/eResult_Picture", "Player/OnPhoto/eResult_Success");
    }

    @Test
    public void videoIsPickedAndCopied() throws Exception {
        // These bytes are not a real video; the copy is compared byte for byte, so nothing is
        // decoded.
        byte[] clip = "ftyp-mp4-bytes".getBytes();
        activity.GetVideoFromMobile("Player", "OnVideo", "clip.mp4", dir);
        answer(ENUM_RESULT.eResult_Video.ordinal(), Activity.RESULT_OK,
                new Intent().setData(inGallery("content://media/external/video/media/3", clip)));

        assertArrayEquals(clip, Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        assertReplies("Player/OnVideo/eResult_Video", "Player/OnVideo/eResult_Success");
    }

    @Test
    public void cancelledOrUnreadablePicksReplyFailed() throws Exception {
        // The variants without a folder argument are answered the same way; a cancelled pick still
        // first replies its kind, then eResult_Failed.
        activity.SettingAvaterFormMobile("Player", "OnAvatar", "me.png");
        answer(ENUM_RESULT.eResult_Picture.ordinal(), Activity.RESULT_CANCELED, null);
        activity.GetVideoFromMobile("Player", "OnVideo", "clip.mp4", dir);
        answer(ENUM_RESULT.eResult_Video.ordinal(), Activity.RESULT_CANCELED, null);

        // A picture that does not decode.
        activity.SettingTotalAvaterFormMobile("Player", "OnPhoto", "photo.png");
        // An OK result whose bytes do not decode: the shadow's getBitmap gets null, and the reply
        // must be eResult_Failed.
        answer(ENUM_RESULT.eResult_Picture.ordinal(), Activity.RESULT_OK,
                new Intent().setData(inGallery("content://media/external/images/media/9", "not an image".getBytes())));

        // The crop screen is backed out of.
        activity.SettingAvaterFormMobileNew("Player", "OnAvatar", "me.png", dir);
        answer(ENUM_RESULT.eResult_Picture.ordinal(), Activity.RESULT_OK,
                new Intent().setData(inGallery("content://media/external/images/media/10", png(30, 20))));
        // Cancelling the crop screen after a good pick gives eResult_Failed and no
        // eResult_Success.
        answer(ENUM_RESULT.eResult_Success.ordinal(), Activity.RESULT_CANCELED, null);
        // The save folder cannot be made.
        activity.SettingTotalAvaterFormMobileNew("Player", "OnPhoto", "photo.png", tmp.newFile().getPath());
        // The folder path passed above belongs to an existing plain file, so no directory can be
        // made there and the save fails after the pick.
        answer(ENUM_RESULT.eResult_Picture.ordinal(), Activity.RESULT_OK,
                new Intent().setData(inGallery("content://media/external/images/media/11", png(30, 20))));

        // Five picks give five pairs in call order, each failure following its kind reply.
        assertReplies("Player/OnAvatar/eResult_Picture", "Player/OnAvatar/eResult_Failed",
                "Player/OnVideo/eResult_Video", "Player/OnVideo/eResult_Failed",
                "Player/OnPhoto/eResult_Picture", "Player/OnPhoto/eResult_Failed",
                "Player/OnAvatar/eResult_Picture", "Player/OnAvatar/eResult_Failed",
                "Player/OnPhoto/eResult_Picture", "Player/OnPhoto/eResult_Failed");
    }

    @Test
    public void savesToDcimByType() throws Exception {
        // tmp.newFile creates empty files, and the bytes are written into them afterwards.
        File picture = tmp.newFile("shot.png");
        Files.write(picture.toPath(), png(64, 32));
        File movie = tmp.newFile("clip.mp4");
        Files.write(movie.toPath(), "movie-bytes".getBytes());
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        // The image insert is expected to come first and get id 1, and the video insert second
        // with id 2. Registering streams under those URIs captures whatever the plugin writes to
        // them.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), image);
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2"), video);

        // The file type follows the name: ".png" is expected to go to Images as image/png, and
        // ".mp4" to Video as video/mp4.
        activity.saveToDCIM(picture.getPath(), "shot.png");
        activity.saveToDCIM(movie.getPath(), "clip.mp4");

        ContentValues png = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", png.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", png.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The image is placed in a fixed subfolder of DCIM through RELATIVE_PATH rather than a
        // file path.
        assertEquals("DCIM/QianNvPhoto", png.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Decoding the captured bytes at width 64 shows the PNG was copied whole into the image's
        // output stream.
        assertEquals(64, BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size()).getWidth());
        assertEquals("video/mp4", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("movie-bytes", video.toString());
    }

    @Test
    public void scannerStartsWithItsOptions() {
        // launchScannerImpl is static and takes the activity; the arguments map in order to the
        // show_ui, default_text, symbols_mask and force_landscape extras checked below.
        AndroidPlugin.launchScannerImpl(activity, true, "Scan the code", 7, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("show_ui", false));
        assertEquals("Scan the code", intent.getStringExtra("default_text"));
        assertEquals(7, intent.getIntExtra("symbols_mask", 0));
        assertTrue(intent.getBooleanExtra("force_landscape", false));
    }

    @Test
    public void screenRecordingStartsOnlyWithConsent() {
        // StartRecord is static, yet the consent screen is started from this activity under
        // eResult_ScreenRecord's ordinal.
        ScreenRecorderMgr.StartRecord();
        answer(ENUM_RESULT.eResult_ScreenRecord.ordinal(), Activity.RESULT_CANCELED, null);
        // A refused consent must start no recording service.
        assertNull(shadowOf(activity).getNextStartedService());

        ScreenRecorderMgr.StartRecord();
        // Any intent serves as consent data here; the result code is expected to reach the service
        // as its "code" extra.
        answer(ENUM_RESULT.eResult_ScreenRecord.ordinal(), Activity.RESULT_OK, new Intent("consent"));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        ScreenRecorderMgr.StopRecord();
        // StopRecord must stop the same service component that was started.
        assertEquals(service.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
    }
}
