/*
 * Stand-in for the Egret runtime's external interface (the native engine cannot run here): the
 * bridge between the app and the game's script. See README, "Stand-ins".
 */
package org.egret.egretframeworknative.engine;

public interface IGameExternalInterface {

    interface IGameExternalInterfaceCallBack {
        void callBack(String msg);
    }

    /** Registers the app's callback for the game's messages of that name. */
    void addCallBack(String name, IGameExternalInterfaceCallBack callBack);

    /** Sends the game a message. */
    void call(String name, String value);
}
