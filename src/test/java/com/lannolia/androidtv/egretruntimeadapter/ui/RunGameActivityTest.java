/*
 * Tests RunGameActivity's launch screens, ad hand-off, background music, quit and debug messages
 * in Robolectric. GameSide sends the game's messages and moves the main-looper clock to exact
 * uptimes. Times are measured from the uptime read just before launch, so the checks at 1499 and
 * 1500 pin the splash timeout to the millisecond.
 */
package com.lannolia.androidtv.egretruntimeadapter.ui;

import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.engine;
import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.idleUntil;
import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.received;
import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lannolia.androidtv.egretruntimeadapter.R;

import gameslibrary.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunGameActivityTest {

    /**
     * Overwrites the http.proxyPort that the ad test points at its AdServer, so no later test
     * keeps that value.
     */
    @After
    public void closedProxy() {
        System.setProperty("http.proxyPort", "9");
    }

    private static RunGameActivity launch() {
        return Robolectric.buildActivity(RunGameActivity.class).setup().get();
    }

    @Test
    public void launchShowsSplashOverTheEngineThenTheLoadingLayout() {
        long launched = SystemClock.uptimeMillis();
        RunGameActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View splash = activity.findViewById(R.id.loading_dangbei_img);
        View loading = activity.findViewById(R.id.loading_layout);

        // The engine view is child 0 and the overlay is child 1, so the overlay draws above the
        // game.
        assertEquals(2, content.getChildCount());
        assertSame(engine(activity).getView(), content.getChildAt(0));
        assertTrue(splash.isShown());
        assertFalse(loading.isShown());

        // The splash still shows at 1499 ms and gives way to the loading layout at 1500 ms.
        idleUntil(launched + 1499);
        assertTrue(splash.isShown());
        idleUntil(launched + 1500);
        assertFalse(splash.isShown());
        assertTrue(loading.isShown());
    }

    @Test
    public void beginHandsTheGameItsAdsAndKeepsThem() throws Exception {
        AdServer adServer = new AdServer(0);
        // The test relies on this property to send the activity's ad request to the local
        // AdServer; closedProxy resets it.
        System.setProperty("http.proxyPort", String.valueOf(adServer.getPort()));
        long launched = SystemClock.uptimeMillis();
        RunGameActivity activity = launch();
        View loadingView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);

        // After android_begin, the overlay stays attached until 5000 ms after launch and is
        // detached exactly then.
        engine(activity).sendFromGame("android_begin", "");
        idleUntil(launched + 4999);
        assertSame(activity.findViewById(android.R.id.content), loadingView.getParent());
        idleUntil(launched + 5000);
        assertNull(loadingView.getParent());

        // The ads arrive from network work, so waitFor polls in real time. The string must hold
        // the expected channel and match the copy saved in preferences under "advert".
        waitFor(() -> !received(activity, "advert").isEmpty());
        String ads = received(activity, "advert").get(0);
        assertTrue(ads, ads.contains("\"channel\":\"dangbei\""));
        assertEquals(ads, activity.getPreferences(Context.MODE_PRIVATE).getString("advert", null));

        // With the server stopped, a new activity must still hand the game the same ads, so the
        // test expects the saved copy to be used.
        adServer.stop();
        RunGameActivity relaunched = launch();
        engine(relaunched).sendFromGame("android_begin", "");
        waitFor(() -> !received(relaunched, "advert").isEmpty());
        assertEquals(ads, received(relaunched, "advert").get(0));
    }

    @Test
    public void bgmPlaysLoopedAtHalfVolumeStopsAndFollowsTheActivity() throws Exception {
        // Maps the asset's file descriptor to a DataSource named by its offset and gives every
        // source a 1000 ms duration, so the player can prepare and be matched to bgm.mp3.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<RunGameActivity> controller = Robolectric.buildActivity(RunGameActivity.class).setup();
        RunGameActivity activity = controller.get();

        // A click sound creates no MediaPlayer; only bgm does in these cases.
        engine(activity).sendFromGame("android_openSound", "click,1");
        assertTrue(players.isEmpty());

        engine(activity).sendFromGame("android_openSound", "bgm,1");
        MediaPlayer player = players.get(0);
        long offset = activity.getAssets().openFd("bgm.mp3").getStartOffset();
        assertEquals(DataSource.toDataSource("asset@" + offset), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);

        // pause stops the music and resume restarts it, following the activity.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        engine(activity).sendFromGame("android_closeSound", "bgm");
        assertFalse(player.isPlaying());

        engine(activity).sendFromGame("android_openSound", "bgm,1");
        MediaPlayer last = players.get(players.size() - 1);
        // Destroy must release the most recent player, leaving it in the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        // The test expects the splash timeout not to hide the image once the activity is
        // destroyed.
        idleUntil(SystemClock.uptimeMillis() + 1500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_dangbei_img).getVisibility());
    }

    @Test
    public void quitStopsTheEngineAndFinishes() {
        RunGameActivity activity = launch();
        // Both effects are checked right after the call, so quitting must happen within
        // sendFromGame.
        engine(activity).sendFromGame("android_quit", "");
        assertFalse(engine(activity).isRunning());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameDebugMessageIsLogged() {
        RunGameActivity activity = launch();
        // The payload is logged under RunGameActivity.TAG after the prefix "debug message ==> ".
        engine(activity).sendFromGame("android_game_debug", "score=3");
        assertTrue(ShadowLog.getLogsForTag(RunGameActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("debug message ==> score=3")));
    }
}
