/*
 * Runs an Egret game engine for the activity's whole lifetime. onCreate starts the engine and sets
 * the engine's view as the content, onPause and onResume forward to the engine, and onDestroy
 * stops it. Subclasses reach the engine through externalInterface, which stays null until onCreate
 * has run.
 */
package com.lannolia.androidtv.egretruntimeadapter.base;

import android.app.Activity;
import android.os.Bundle;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.egretframeworknative.engine.IGameExternalInterface;

/**
 * Starts the Egret engine, shows its view as the content and runs it with the activity.
 */
public class RuntimeBaseActivity extends Activity {

    /**
     * Same object as gameEngine, typed as the interface that game messages go through.
     */
    protected IGameExternalInterface externalInterface;

    private EgretGameEngine gameEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameEngine = new EgretGameEngine();
        gameEngine.start(this);
        externalInterface = gameEngine;
        setContentView(gameEngine.getView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameEngine.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameEngine.resume();
    }

    /**
     * Lets a subclass stop the engine early; onDestroy still calls stop again afterwards.
     */
    protected void engineStop() {
        gameEngine.stop();
    }

    @Override
    protected void onDestroy() {
        gameEngine.stop();
        super.onDestroy();
    }
}
