/*
 * Checks which Umeng analytics calls the running activity makes for each kind of message the game
 * sends. Two Robolectric shadows replace the Umeng static methods and append one text line per
 * call to the shared calls list, so the assertions compare plain strings. launch records what the
 * launch itself triggers, and after() clears that before sending a test's messages.
 */
package com.lannolia.androidtv.egretruntimeadapter.ui;

import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.engine;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric applies shadows only to classes it instruments, so the Umeng package is named in
 * instrumentedPackages for the two shadows to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnalyticsTest.RecordingMobclickAgent.class, AnalyticsTest.RecordingUMGameAgent.class},
        instrumentedPackages = "com.umeng.analytics")
public class AnalyticsTest {

    /** Test helper: records the Umeng calls that the app makes. */
    static final List<String> calls = new ArrayList<>();

    // Records each event as its id, a space and the map's toString, for example
    // "game_advertise_statists_banner {banner_advertise_control=click}".
    @Implements(MobclickAgent.class)
    public static class RecordingMobclickAgent {
        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> map) {
            calls.add(eventId + " " + map);
        }
    }

    @Implements(UMGameAgent.class)
    public static class RecordingUMGameAgent {
        @Implementation
        protected static void init(Context context) {
            calls.add("init");
        }

        @Implementation
        protected static void startLevel(String level) {
            calls.add("startLevel " + level);
        }

        @Implementation
        protected static void finishLevel(String level) {
            calls.add("finishLevel " + level);
        }

        @Implementation
        protected static void failLevel(String level) {
            calls.add("failLevel " + level);
        }
    }

    private EgretGameEngine game;

    @Before
    public void launch() {
        // Cleared before launching so the list holds only this launch's calls, which
        // launchStartsGameAnalytics checks.
        calls.clear();
        game = engine(Robolectric.buildActivity(RunGameActivity.class).setup().get());
    }

    // Clears the launch's entries, sends each message under one name in order, and returns the
    // shared list, which then holds only the calls those messages caused.
    private List<String> after(String name, String... messages) {
        calls.clear();
        for (String message : messages) {
            game.sendFromGame(name, message);
        }
        return calls;
    }

    @Test
    public void launchStartsGameAnalytics() {
        assertEquals(List.of("init"), calls);
    }

    @Test
    public void levelAnalyze() {
        // Each message is "level,outcome", and the outcome picks the UMGameAgent method:
        // "12,start" becomes startLevel 12 and "13,fail" becomes failLevel 13.
        assertEquals(List.of("startLevel 12", "finishLevel 12", "failLevel 13"),
                after("level_analyze", "12,start", "12,finish", "13,fail"));
    }

    @Test
    public void advertiseStatists() {
        // For "banner,click", the first part sets both the event's suffix and the map key's
        // prefix, and the second part becomes the value.
        assertEquals(List.of("game_advertise_statists_banner {banner_advertise_control=click}",
                        "game_advertise_statists_recommend {recommend_advertise_control=show}"),
                after("advertise_statists", "banner,click", "recommend,show"));
    }

    @Test
    public void gameAnalyze() {
        // All seven messages go to the single event game_control_analyze, and each message picks
        // its own key and value; for example, "single_model_button_click" becomes
        // game_model_button_click=single.
        assertEquals(List.of("game_control_analyze {game_start=game_start}",
                        "game_control_analyze {again_game_button_click=single_condition}",
                        "game_control_analyze {again_game_button_click=double_condition}",
                        "game_control_analyze {game_model_button_click=single}",
                        "game_control_analyze {game_model_button_click=double}",
                        "game_control_analyze {double_assist_model_button_click=assist_model_button_click}",
                        "game_control_analyze {p2_button_click=p2_button_click}"),
                after("game_analyze", "game_start", "again_game_button_click_single",
                        "again_game_button_click_double", "single_model_button_click", "double_model_button_click",
                        "double_assist_model_button_click", "p2_button_click"));
    }

    @Test
    public void gamePlayModel() {
        assertEquals(List.of("game_play_model {play_model_value=double}", "game_play_model {play_model_value=single}"),
                after("game_play_model", "double", "single"));
    }
}
