/*
 * Turns remote-control and gamepad key events into named calls on the Egret game's external
 * interface, using the event-name strings and play-mode constants from Content. playControl picks
 * a down-name or up-name from the key code and action, and passes a player tag as the call's
 * argument. In single-player mode every mapped key is tagged "1". In two-player mode the class
 * remembers the first two distinct input device IDs it sees and tags direction and confirm keys
 * "1" or "2" by device. The boolean result tells the caller whether to swallow the event, and only
 * volume keys return false.
 */
package com.lannolia.androidtv.egretruntimeadapter.utils;

import android.content.Context;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.egret.egretframeworknative.engine.IGameExternalInterface;

/**
 * Keep one instance for the whole game session, because the player-to-device assignment lives in
 * its fields and is lost with a new instance.
 */
public class ControlUtil {

    // 双人游戏中使用，记录两个键盘的设备ID
    private int onePId = 0;
    /**
     * A value of 0 marks an empty slot. Slots are filled in order, first onePId and then twoPId,
     * and nothing here ever clears them.
     */
    private int twoPId = 0;

    /**
     * Bridge into the game; every forwarded key becomes call(eventName, argument) on it.
     */
    private IGameExternalInterface myExternalInterface;
    /**
     * Used only to report the analytics event when a second input device is registered.
     */
    private Context mContext;

    public ControlUtil(IGameExternalInterface myExternalInterface, Context context) {
        this.myExternalInterface = myExternalInterface;
        this.mContext = context;
    }

    /**
     * Returns true to ask the caller to consume the event. An unknown playModel makes no game call
     * and still returns true. keyEvent must be non-null.
     */
    public boolean playControl(KeyEvent keyEvent, int playModel) {
        // Starts as true, so any key not listed below is swallowed too. Only the volume cases set
        // it to false, so system volume keeps working.
        boolean supressEvent = true;

        if (playModel == Content.SINGLE_PLAY_MODEL) {
            int keyCode = keyEvent.getKeyCode();
            int action = keyEvent.getAction();
            // Any action other than ACTION_DOWN, including ACTION_MULTIPLE, falls into the else
            // branch and is reported as a key-up.
            if (action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // Gamepad A, Enter and the D-pad centre all count as confirm. The "1" argument
                    // is the player tag, which is fixed in single-player mode.
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        myExternalInterface.call(Content.KEY_CODE_CONFIRM_DOWN, "1");
                        break;
                    // Back and gamepad B are both forwarded to the game as the back event, and the
                    // result stays true.
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                        myExternalInterface.call(Content.KEY_CODE_BACK_DOWN, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        myExternalInterface.call(Content.KEY_CODE_UP_DOWN, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        myExternalInterface.call(Content.KEY_CODE_DOWN_DOWN, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        myExternalInterface.call(Content.KEY_CODE_LEFT_DOWN, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        myExternalInterface.call(Content.KEY_CODE_RIGHT_DOWN, "1");
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        myExternalInterface.call(Content.KEY_CODE_MENU_DOWN, "1");
                        break;
                    // Volume keys make no game call; they are the only keys handed back to the
                    // system.
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        supressEvent = false;
                        break;
                }
            } else {
                // Mirrors the key-down mapping with the *_UP event names.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        myExternalInterface.call(Content.KEY_CODE_CONFIRM_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                        myExternalInterface.call(Content.KEY_CODE_BACK_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        myExternalInterface.call(Content.KEY_CODE_UP_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        myExternalInterface.call(Content.KEY_CODE_DOWN_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        myExternalInterface.call(Content.KEY_CODE_LEFT_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        myExternalInterface.call(Content.KEY_CODE_RIGHT_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        myExternalInterface.call(Content.KEY_CODE_MENU_UP, "1");
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        supressEvent = false;
                        break;
                }
            }
        } else if (playModel == Content.DOUBLE_PLAY_MODEL) {
            int keyCode = keyEvent.getKeyCode();
            int action = keyEvent.getAction();
            // The device ID is the only thing that tells the two controllers apart.
            int deviceId = keyEvent.getDeviceId();

            // Registers unseen devices in arrival order. For example, a first event from device 7
            // sets onePId = 7, and a later event from device 9 sets twoPId = 9 and sends the
            // analytics event. A third device 11 then matches neither slot and is not registered.
            if (deviceId != onePId && deviceId != twoPId) {
                if (onePId == 0) {
                    onePId = deviceId;
                } else if (twoPId == 0) {
                    twoPId = deviceId;
                    // The analytics event is sent once, at the moment the second slot is filled,
                    // since twoPId is never reset.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("play_model_value", "double_use");
                    // 设备上有两个键盘，统计
                    MobclickAgent.onEvent(mContext, "game_play_model", map);
                }
            }

            if (action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Confirm and direction keys are tagged by device. A key from an
                        // unregistered third device matches neither branch, so no game call is
                        // made, but the result is still true.
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_CONFIRM_DOWN, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_CONFIRM_DOWN, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                        // Back carries the argument "back" instead of a player tag, so any device,
                        // even an unregistered one, triggers the same back event.
                        myExternalInterface.call(Content.KEY_CODE_BACK_DOWN, "back");
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_UP_DOWN, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_UP_DOWN, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_DOWN_DOWN, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_DOWN_DOWN, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_LEFT_DOWN, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_LEFT_DOWN, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_RIGHT_DOWN, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_RIGHT_DOWN, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        // Menu works like back: a fixed "menu" argument, with no check on the
                        // device.
                        myExternalInterface.call(Content.KEY_CODE_MENU_DOWN, "menu");
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        supressEvent = false;
                        break;
                }
            } else {
                // Mirrors the two-player key-down mapping with the *_UP event names and the same
                // device tagging.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_CONFIRM_UP, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_CONFIRM_UP, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_BUTTON_B:
                        myExternalInterface.call(Content.KEY_CODE_BACK_UP, "back");
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_UP_UP, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_UP_UP, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_DOWN_UP, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_DOWN_UP, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_LEFT_UP, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_LEFT_UP, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (deviceId == onePId) {
                            myExternalInterface.call(Content.KEY_CODE_RIGHT_UP, "1");
                        } else if (deviceId == twoPId) {
                            myExternalInterface.call(Content.KEY_CODE_RIGHT_UP, "2");
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        myExternalInterface.call(Content.KEY_CODE_MENU_UP, "menu");
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        supressEvent = false;
                        break;
                }
            }
        }

        // This is false only for volume keys and true in every other path.
        return supressEvent;
    }
}
