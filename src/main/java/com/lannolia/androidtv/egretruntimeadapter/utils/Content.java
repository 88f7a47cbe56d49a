package com.lannolia.androidtv.egretruntimeadapter.utils;

/**
 * Event names and play-mode values handed to the Egret game through IGameExternalInterface.call;
 * the strings must match what the game script listens for, so renaming one silently breaks that
 * key in the game.
 */
public class Content {
    //UP key down
    public static final String KEY_CODE_UP_DOWN = "key_code_up_down";

    //UP key up
    public static final String KEY_CODE_UP_UP = "key_code_up_up";

    //DOWN key down
    public static final String KEY_CODE_DOWN_DOWN = "key_code_down_down";

    //DOWN key up
    public static final String KEY_CODE_DOWN_UP = "key_code_down_up";

    //LEFT key down
    public static final String KEY_CODE_LEFT_DOWN = "key_code_left_down";

    //LEFT key up
    public static final String KEY_CODE_LEFT_UP = "key_code_left_up";

    //RIGHT key down
    public static final String KEY_CODE_RIGHT_DOWN = "key_code_right_down";

    //RIGHT key up
    public static final String KEY_CODE_RIGHT_UP = "key_code_right_up";

    //CONFIRM(A) key down
    public static final String KEY_CODE_CONFIRM_DOWN = "key_code_confirm_down";

    //CONFIRM(A) key up
    public static final String KEY_CODE_CONFIRM_UP = "key_code_confirm_up";

    //BACK(B) key down
    public static final String KEY_CODE_BACK_DOWN = "key_code_back_down";

    //BACK(B) key up
    public static final String KEY_CODE_BACK_UP = "key_code_back_up";

    //MENU key down
    public static final String KEY_CODE_MENU_DOWN = "key_code_menu_down";

    //MENU key up
    public static final String KEY_CODE_MENU_UP = "key_code_menu_up";

    //A key down
    public static final String KEY_CODE_A_DOWN = "key_code_a_down";

    //A key up
    public static final String KEY_CODE_A_UP = "key_code_a_up";

    //B key down
    public static final String KEY_CODE_B_DOWN = "key_code_b_down";

    //B key up
    public static final String KEY_CODE_B_UP = "key_code_b_up";

    //C key down
    public static final String KEY_CODE_C_DOWN = "key_code_c_down";

    //C key up
    public static final String KEY_CODE_C_UP = "key_code_c_up";

    //D key down
    public static final String KEY_CODE_D_DOWN = "key_code_d_down";

    //D key up
    public static final String KEY_CODE_D_UP = "key_code_d_up";

    //单人游戏
    public static final int SINGLE_PLAY_MODEL = 1;

    //双人游戏
    public static final int DOUBLE_PLAY_MODEL = 2;

    /**********   Egret游戏的加载文案    ***********/
    public static final String[] LOADING_TEXT = new String[]{
            "产品汪吃力搬运页面元素...",
            "攻城狮奋力敲出游戏代码...",
            "设计狮疯狂上色中...",
            "小Q正在擦拭按钮…",
            "游戏主角正在房间里化妆…",
            "运营喵撰写得分文案中...",
            "游戏正在空中赶过来…"
    };


}
