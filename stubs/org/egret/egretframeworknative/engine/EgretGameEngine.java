/*
 * Stand-in for the Egret runtime's game engine, a native engine that cannot run here. It gives a
 * plain game view, keeps the app's callbacks by name, hands the game's messages to them
 * (sendFromGame, what the game's script does on a device) and logs and keeps each message that the
 * app sends the game. See README, "Stand-ins".
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretGameEngine implements IGameExternalInterface {

    private static final String TAG = "EgretGameEngine";

    private final Map<String, IGameExternalInterfaceCallBack> callBacks = new HashMap<>();

    private final List<String[]> calls = new ArrayList<>();

    private View view;

    private boolean running;

    private boolean stopped;

    public void start(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        running = true;
    }

    public View getView() {
        return view;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = !stopped;
    }

    public void stop() {
        running = false;
        stopped = true;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void addCallBack(String name, IGameExternalInterfaceCallBack callBack) {
        callBacks.put(name, callBack);
    }

    @Override
    public void call(String name, String value) {
        Log.d(TAG, "call " + name + " ==> " + value);
        calls.add(new String[]{name, value});
    }

    /** The game's side: hands the message to the app's callback of that name, if any. */
    public void sendFromGame(String name, String msg) {
        IGameExternalInterfaceCallBack callBack = callBacks.get(name);
        if (callBack != null) {
            callBack.callBack(msg);
        }
    }

    /** Every message that the app has sent the game, in order: {name, value}. */
    public List<String[]> getCalls() {
        return calls;
    }
}
