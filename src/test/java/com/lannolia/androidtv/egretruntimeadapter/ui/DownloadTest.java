/*
 * Drives the "android_download" game message end to end. A loopback HTTP server serves 5000 known
 * bytes at /game.apk, each test sends JSON as the game would, and the shadow application records
 * any activity the app starts. The cases cover an installed package being opened, and an unknown
 * one being downloaded into the external cache dir and handed to the installer. They also cover a
 * non-http URL, a message without packageName, and a 404.
 */
package com.lannolia.androidtv.egretruntimeadapter.ui;

import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.engine;
import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.serve;
import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final byte[] apk = new byte[5000];

    private HttpServer server;

    private String base;

    private RunGameActivity activity;

    private ShadowApplication application;

    @Before
    public void launch() throws Exception {
        // (byte) i wraps, so the bytes repeat 0..255 and any truncated or misordered file fails
        // the byte comparison.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = serve(Map.of("/game.apk", apk));
        // serve binds port 0, which picks a free port; the base URL uses the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(RunGameActivity.class).setup().get();
        application = shadowOf(activity.getApplication());
    }

    /**
     * Stopping with delay 0 frees the port right after each test.
     */
    @After
    public void stop() {
        server.stop(0);
    }

    private void download(String json) {
        engine(activity).sendFromGame("android_download", json);
    }

    @Test
    public void installedAppIsOpened() {
        // getLaunchIntentForPackage, which PackageUtils.openApp uses, returns null for a package
        // with no MAIN/LAUNCHER activity, so the package gets one here.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);

        download("{\"url\":\"" + base + "/game.apk\",\"packageName\":\"com.other.game\"}");

        // Checked right after sending, so the test expects the launch to happen within the
        // sendFromGame call itself.
        assertEquals(main, application.getNextStartedActivity().getComponent());
    }

    @Test
    public void unknownAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        download("{\"url\":\"" + base + "/game.apk\",\"packageName\":\"com.unknown.game\"}");

        // The download runs on a background thread, so waitFor polls in real time while letting
        // main-looper callbacks run.
        waitFor(() -> application.peekNextStartedActivity() != null);
        Intent install = application.getNextStartedActivity();
        // The test expects the file named after the URL's last path segment, inside the external
        // cache dir.
        File saved = new File(activity.getExternalCacheDir(), "game.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void invalidUrlShowsTheToast() {
        download("{\"url\":\"ftp://127.0.0.1/game.apk\",\"packageName\":\"com.unknown.game\"}");
        // The ftp scheme fails the http/https check in StringUtils.formatUrl, and the test expects
        // the toast straight away with no download.
        assertEquals("应用下载URL不合法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageWithoutPackageNameStartsNothing() throws Exception {
        download("{\"url\":\"" + base + "/game.apk\"}");
        // Half a second of real time lets any background work begin before the looper runs, so the
        // three asserts show that nothing was started, toasted or saved.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        assertNull(application.getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(new File(activity.getExternalCacheDir(), "game.apk").exists());
    }

    @Test
    public void notFoundEndsInOnErrorAndNoInstaller() throws Exception {
        download("{\"url\":\"" + base + "/missing.apk\",\"packageName\":\"com.unknown.game\"}");

        // A 404 makes DownloadTask return a NormalError, so the test waits for the onError log
        // line instead of any activity, then checks that no installer was started.
        waitFor(() -> ShadowLog.getLogsForTag(RunGameActivity.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("download_apk_onError ==> ")));
        assertNull(application.getNextStartedActivity());
    }
}
