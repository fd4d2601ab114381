/*
 * Starts the game with the share app's package installed, lets the framework init its channel
 * plug-ins, and shares through channel 313. A share turns local file paths into FileProvider
 * content URIs and passes web addresses as image URLs, then starts the share app with read
 * permission granted and waits. The app's answer comes back as a broadcast keyed by the session id
 * from the start intent, and it becomes shareFinished true for error code 0 and false otherwise. A
 * missing file fails at once, and a share for another channel starts nothing.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** The Xiaohongshu share channel as the framework drives it, and the share app's answers. */
@RunWith(RobolectricTestRunner.class)
public class SdkRedBookShareTest {
    private AndroidPlugin game;
    private SdkBase framework;

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test here has new dirs.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UnityPlayer.messages.clear();
        // The app's native library dir is set to the JVM library path before the game starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        PackageInfo xhs = new PackageInfo();
        xhs.packageName = "com.xingin.xhs";
        // The package is installed before the framework inits its plug-ins.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xhs);
        // The game starts and Unity inits the framework, which inits its channel plug-ins.
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        // The framework is read only after the looper has run init's posted work.
        framework = (SdkBase) SdkMgr.getInst();
    }

    @Test
    public void imageShareOpensTheShareAppAndItsAnswerEndsInShareFinished() throws Exception {
        // finishInit with 0 has reached Unity, and xhsshare is among the framework's platforms.
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/finishInit/0"));
        assertTrue(framework.hasPlatform("xhsshare"));
        File picture = file("shot.png");
        // The image field holds a local path and a URL separated by a semicolon; the path becomes
        // a content URI in EXTRA_STREAM and the URL goes to the image URL list.
        framework.share(share(ShareInfo.TYPE_IMAGE, picture.getPath() + ";https://cdn.example/a.png", null));

        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(XhsShareSdk.ACTION_SHARE, opened.getAction());
        ArrayList<Uri> files = opened.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URI path is external_files plus the file name, because the file sits in the app's
        // external files dir.
        assertEquals("content://com.netease.l10.xhsshare.fileprovider/external_files/shot.png", files.get(0).toString());
        assertEquals("https://cdn.example/a.png", opened.getStringArrayListExtra(XhsShareSdk.EXTRA_IMAGE_URLS).get(0));
        // The share app gets read access to the URI through this flag.
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Error code 0 means success.
        answer(opened, 0);
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/true"));
    }

    @Test
    public void videoShareTheUserCancelsEndsInFailure() throws Exception {
        File video = file("clip.mp4");
        // For a video, the image field is the cover URL and the video path is the streamed file.
        framework.share(share(ShareInfo.TYPE_VIDEO, "https://cdn.example/cover.png", video.getPath()));
        Intent opened = shadowOf(game).getNextStartedActivity();
        ArrayList<Uri> files = opened.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.netease.l10.xhsshare.fileprovider/external_files/clip.mp4", files.get(0).toString());
        assertEquals("https://cdn.example/cover.png", opened.getStringArrayListExtra(XhsShareSdk.EXTRA_IMAGE_URLS).get(0));

        // -1 reports that the user left without sharing, so only false may reach Unity.
        answer(opened, -1);
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/false"));
        assertFalse(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/true"));
    }

    @Test
    public void aMissingFileFailsAtOnceWithoutOpeningTheApp() {
        // The path does not exist, so the channel answers false without starting any activity.
        framework.share(share(ShareInfo.TYPE_IMAGE, "/no/such.png", null));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/false"));
    }

    @Test
    public void extendCallsGetAnAnswerAndOtherShareChannelsPassBy() {
        // Any extend call on the channel is answered with respCode 1 before the looper is idled.
        framework.ntExtendFunc("{\"channel\":\"xhsshare\",\"methodId\":\"follow\"}");
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(last, last.startsWith("SdkU3dCallback/extendFuncCall/") && last.contains("\"respCode\":1"));

        ShareInfo other = share(ShareInfo.TYPE_IMAGE, "https://cdn.example/a.png", null);
        // Channel 100 is not the plug-in's 313, so it lets the share pass and no activity starts.
        other.setShareChannel(100);
        framework.share(other);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private File file(String name) throws Exception {
        // One byte is enough for the file to exist; its content is never read here.
        File file = new File(game.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    private static ShareInfo share(String type, String image, String video) {
        // Fills a share for channel 313, the channel the plug-in answers; image may hold a
        // path;URL pair and video a file path.
        ShareInfo info = new ShareInfo();
        info.setType(type);
        info.setTitle("l10");
        info.setText("shared from the game");
        info.setImage(image);
        info.setVideoUrl(video);
        info.setShareChannel(313);
        return info;
    }

    /** The share app tells how the user left it. */
    private static void answer(Intent opened, int errorCode) {
        // The broadcast carries the session id copied from the start intent, so it answers the
        // open share, and the idle delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XhsShareSdk.ACTION_RESULT)
                .putExtra(XhsShareSdk.EXTRA_SESSION_ID, opened.getStringExtra(XhsShareSdk.EXTRA_SESSION_ID))
                .putExtra(XhsShareSdk.EXTRA_ERROR_CODE, errorCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
