/*
 * Feeds raw KeyEvents through dispatchKeyEvent and reads back which key messages the game engine
 * received, and with what value. The value names the player as "1" or "2", or for back and menu
 * names the key itself. Which device id maps to which player is seen here only through these
 * results.
 */
package com.lannolia.androidtv.egretruntimeadapter.ui;

import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.engine;
import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import com.lannolia.androidtv.egretruntimeadapter.utils.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    private RunGameActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(RunGameActivity.class).setup().get();
    }

    /**
     * Only the action, the key code and the device id vary here; the times, repeat count, meta
     * state and scancode are all 0.
     */
    private void key(int action, int keyCode, int deviceId) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0));
    }

    @Test
    public void onePlayerKeysReachTheGameAsPlayerOneAndVolumeIsLeftToTheSystem() {
        // In single-player mode, devices 3 and 4 both report as player 1.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 3);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 3);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 4);

        assertEquals(List.of("1"), received(activity, Content.KEY_CODE_UP_DOWN));
        assertEquals(List.of("1"), received(activity, Content.KEY_CODE_UP_UP));
        assertEquals(List.of("1"), received(activity, Content.KEY_CODE_CONFIRM_DOWN));

        // onKeyDown must return false for volume, leaving the key to the system, and must add no
        // engine call.
        int calls = engine(activity).getCalls().size();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertEquals(calls, engine(activity).getCalls().size());
    }

    @Test
    public void twoPlayerKeysAreToldApartByDevice() {
        // Switches to two-player mode the way the game would, before any key is sent.
        engine(activity).sendFromGame("game_play_model", "double");

        // Device 5 becomes player 1 and device 6 becomes player 2, while the third device, 7, adds
        // nothing to the left-down list.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 5);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 6);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 7);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 6);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 7);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 5);

        assertEquals(List.of("1", "2"), received(activity, Content.KEY_CODE_LEFT_DOWN));
        assertEquals(List.of("2"), received(activity, Content.KEY_CODE_LEFT_UP));
        // Back from device 7 and menu from device 5 still arrive, so these keys pass whatever the
        // device, unlike the directions.
        assertEquals(List.of("back"), received(activity, Content.KEY_CODE_BACK_DOWN));
        assertEquals(List.of("menu"), received(activity, Content.KEY_CODE_MENU_UP));
    }
}
