/*
 * Hosts the Egret game runtime on a TV screen and shows a loading overlay above the content view
 * until the game reports that it has started. The game script drives the Android side through
 * named callbacks registered on externalInterface. These callbacks play or stop looping background
 * music from an asset, download an APK and install it (or open the app if it is already
 * installed), report level, advertising and play-mode events to the Umeng analytics SDK, and quit.
 * A Handler times the overlay's removal so it stays up for a minimum time measured from onCreate.
 * Ad data fetched over HTTP is cached in the activity's preferences and posted back to the game,
 * and the cached copy is used when a request fails.
 */
package com.lannolia.androidtv.egretruntimeadapter.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannolia.androidtv.egretruntimeadapter.BuildConfig;
import com.lannolia.androidtv.egretruntimeadapter.R;
import com.lannolia.androidtv.egretruntimeadapter.base.RuntimeBaseActivity;
import com.lannolia.androidtv.egretruntimeadapter.download.DownloadTask;
import com.lannolia.androidtv.egretruntimeadapter.download.Mission;
import com.lannolia.androidtv.egretruntimeadapter.download.exception.NormalError;
import com.lannolia.androidtv.egretruntimeadapter.entity.GameMessage;
import com.lannolia.androidtv.egretruntimeadapter.utils.Content;
import com.lannolia.androidtv.egretruntimeadapter.utils.ControlUtil;
import com.lannolia.androidtv.egretruntimeadapter.utils.Logger;
import com.lannolia.androidtv.egretruntimeadapter.utils.MetaDataUtils;
import com.lannolia.androidtv.egretruntimeadapter.utils.NetworkRequestsUtils;
import com.lannolia.androidtv.egretruntimeadapter.utils.PackageUtils;
import com.lannolia.androidtv.egretruntimeadapter.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretframeworknative.engine.IGameExternalInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class RunGameActivity extends RuntimeBaseActivity {

    public static final String TAG = RunGameActivity.class.getSimpleName();

    public static final String PACKAGE_NAME = "RunGameActivity";

    //handler判断消息
    private static class MyHandler extends Handler {

        /**
         * Sent 1500 ms after onCreate, only when the splash build flag is set; it swaps the splash
         * image for the loading layout.
         */
        public static final int ADVERTISE_STOP = 0x01;

        /**
         * Sent after android_begin once the minimum overlay time has passed; it removes the whole
         * loading overlay.
         */
        public static final int START_LOADING = 0x02;

        /**
         * Activity whose loading views these messages change; onCreate inflates those views before
         * any message is sent.
         */
        private RunGameActivity mContext;

        public MyHandler(RunGameActivity context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other 'what' value matches no case and is ignored.
            switch (msg.what) {
                case MyHandler.ADVERTISE_STOP:
                    mContext.loadingImageView.setVisibility(View.GONE);
                    mContext.myLoadingLayout.setVisibility(View.VISIBLE);
                    break;

                case MyHandler.START_LOADING:
                    mContext.removeLoadingView();
                    break;
            }
        }
    }

    /**
     * Replaced by a new task on each download request that needs a download.
     */
    private DownloadTask downloadTask;

    /**
     * Holds the url and package name parsed from the latest android_download message.
     */
    private GameMessage gameMessage;

    private ViewGroup rootView;

    //loading页面的跟布局
    private View loadingView;

    //loading页面的图片
    private ImageView loadingImageView;

    //loading页面的布局
    private RelativeLayout myLoadingLayout;

    private ViewGroup.LayoutParams layoutParam;

    /**
     * Static, so every instance shares it; each onCreate resets it, and android_begin measures the
     * minimum overlay time from it.
     */
    private static long createLoadingTime = 0;

    //控制工具类
    private ControlUtil controlUtil;

    //背景音乐
    private MediaPlayer bgMediaPlayer;

    //广告发送
    private Map<String, String> requestParams;

    //handler
    private MyHandler myHandler;

    //设置单人双人的标志位
    private int playModel = Content.SINGLE_PLAY_MODEL;

    //友盟渠道字段
    private final String PARAMS_CHANNEL = "channel";

    /**
     * Used both as the name of the game call that receives ad data and as the preferences key for
     * the cached response.
     */
    private final String AD_MESSAGE_ID = "advert";

    /**
     * The activity itself, kept so the anonymous callbacks can pass it to Toast and the analytics
     * calls.
     */
    private Context mContext;

    public RunGameActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // The overlay is added to android.R.id.content after super.onCreate, so as a later child
        // it is drawn above the views already in that container.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with a null parent, so layoutParam supplies its full-screen size when it is
        // added.
        loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_ui, null);
        loadingImageView = loadingView.findViewById(R.id.loading_dangbei_img);
        myLoadingLayout = loadingView.findViewById(R.id.loading_layout);
        rootView.addView(loadingView, layoutParam);

        // Created on the thread running onCreate, so its messages and any posted runnables run on
        // that thread.
        myHandler = new MyHandler(this);

        requestParams = new HashMap<>();
        // The channel read from the manifest meta-data is the only query parameter sent with each
        // ad request.
        requestParams.put(PARAMS_CHANNEL, MetaDataUtils.getApplicationData(this, "UMENG_CHANNEL"));

        // With the splash flag, the image shows first and ADVERTISE_STOP swaps in the loading
        // layout after 1500 ms; without it, both views keep their inflated visibility.
        if (BuildConfig.IS_NEED_SPLASH) {
            loadingImageView.setVisibility(View.VISIBLE);
            myLoadingLayout.setVisibility(View.GONE);
            myHandler.sendEmptyMessageDelayed(MyHandler.ADVERTISE_STOP, 1500);
        }

        // Start point for the minimum overlay time checked in android_begin.
        createLoadingTime = System.currentTimeMillis();

        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(mContext);

        // Both key handlers below call this with the current playModel.
        controlUtil = new ControlUtil(externalInterface, this);

        // Only the text before the first comma is compared, so "bgm,loop" starts the music; a
        // message with no comma makes indexOf return -1, and substring then throws.
        externalInterface.addCallBack("android_openSound", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                Logger.d(TAG, "open music name ==> " + msg);
                if (msg.substring(0, msg.indexOf(",")).equals("bgm")) {
                    playBgMusic();
                }
            }
        });

        // Unlike android_openSound, this needs the whole message to equal "bgm"; the player is
        // then released and nulled, so onResume will not restart it.
        externalInterface.addCallBack("android_closeSound", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                Logger.d(TAG, "close music name ==> " + msg);
                if (msg.equals("bgm")) {
                    stopBgMusic();
                    releaseBgMusic();
                }
            }
        });

        // Requests ad data, then schedules removal of the overlay so it stays up at least 5000 ms
        // with the splash or 3500 ms without, counted from onCreate.
        externalInterface.addCallBack("android_begin", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                sendADData();

                if (BuildConfig.IS_NEED_SPLASH) {
                    // Example with the splash: if begin arrives 1200 ms after onCreate, removal is
                    // delayed 5000 - 1200 = 3800 ms; if it arrives after 6000 ms, removal is sent
                    // at once.
                    if (System.currentTimeMillis() - createLoadingTime > 5000) {
                        myHandler.sendEmptyMessage(MyHandler.START_LOADING);
                    } else {
                        long intervalTime = System.currentTimeMillis() - createLoadingTime;
                        myHandler.sendEmptyMessageDelayed(MyHandler.START_LOADING, 5000 - intervalTime);
                    }
                } else {
                    if (System.currentTimeMillis() - createLoadingTime > 3500) {
                        myHandler.sendEmptyMessage(MyHandler.START_LOADING);
                    } else {
                        long intervalTime = System.currentTimeMillis() - createLoadingTime;
                        myHandler.sendEmptyMessageDelayed(MyHandler.START_LOADING, 3500 - intervalTime);
                    }
                }

            }
        });

        // Expects a JSON object with string fields "url" and "packageName"; a bad body or a
        // missing field throws JSONException, which is only printed, so nothing is downloaded.
        externalInterface.addCallBack("android_download", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(final String msg) {
                Logger.d(TAG, "android_download ==> " + msg);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(msg);
                    gameMessage = new GameMessage();
                    gameMessage.setUrl(jsonObject.getString("url"));
                    gameMessage.setPackageName(jsonObject.getString("packageName"));

                    // When formatUrl returns null the URL is rejected and a toast is shown instead
                    // of a download.
                    if (StringUtils.formatUrl(gameMessage.getUrl()) != null) {
                        downloadAPK(gameMessage.getUrl(), gameMessage.getPackageName());
                    } else {
                        Toast toast = Toast.makeText(mContext, "应用下载URL不合法", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        externalInterface.addCallBack("android_quit", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                engineStop();
                RunGameActivity.this.finish();
                Logger.d(TAG, "activity finish");
                RunGameActivity.this.onDestroy();
                Logger.d(TAG, "onDestory");
            }
        });

        externalInterface.addCallBack("android_game_debug", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                Logger.d(TAG, "debug message ==> " + msg);
            }
        });

        // The message is "level,status", split at the first comma; "stage3,fail" calls
        // failLevel("stage3"), while "a,b,finish" gives the status "b,finish", which matches
        // nothing and is ignored.
        externalInterface.addCallBack("level_analyze", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                Logger.d(TAG, "umeng_level_analyze_msg ==> " + msg);

                String levelStatus = msg.substring(msg.indexOf(",") + 1, msg.length());
                String level = msg.substring(0, msg.indexOf(","));

                if (levelStatus.equals("finish")) {
                    UMGameAgent.finishLevel(level);
                } else if (levelStatus.equals("fail")) {
                    UMGameAgent.failLevel(level);
                } else if (levelStatus.equals("start")) {
                    UMGameAgent.startLevel(level);
                }

            }
        });

        // The message is "model,action"; only the banner and recommend models are reported, each
        // under its own event id with the action as the attribute value, and any other model is
        // dropped.
        externalInterface.addCallBack("advertise_statists", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                Logger.d(TAG, "advertise_statists ==> " + msg);
                String advetiseModel = msg.substring(0, msg.indexOf(","));
                String controlAction = msg.substring(msg.indexOf(",") + 1, msg.length());
                HashMap<String, String> eventMap = new HashMap<>();

                if (advetiseModel.equals("banner")) {
                    eventMap.put("banner_advertise_control", controlAction);
                    MobclickAgent.onEvent(mContext, "game_advertise_statists_banner", eventMap);
                } else if (advetiseModel.equals("recommend")) {
                    eventMap.put("recommend_advertise_control", controlAction);
                    MobclickAgent.onEvent(mContext, "game_advertise_statists_recommend", eventMap);
                }
            }
        });

        // Messages not listed below still send game_control_analyze, but with an empty attribute
        // map.
        externalInterface.addCallBack("game_analyze", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                Logger.d(TAG, "umeng_game_analyze_msg ==> " + msg);

                HashMap<String, String> eventMap = new HashMap<>();
                switch (msg) {
                    //开始游戏
                    case "game_start":
                        eventMap.put("game_start", "game_start");
                        break;

                    //单人重新开始游戏
                    case "again_game_button_click_single":
                        eventMap.put("again_game_button_click", "single_condition");
                        break;

                    //双人搭档重新开始游戏
                    case "again_game_button_click_double":
                        eventMap.put("again_game_button_click", "double_condition");
                        break;

                    //单人模式按钮点击
                    case "single_model_button_click":
                        eventMap.put("game_model_button_click", "single");
                        break;

                    //双人模式按钮点击
                    case "double_model_button_click":
                        eventMap.put("game_model_button_click", "double");
                        break;

                    //双人协作模式按钮点击
                    case "double_assist_model_button_click":
                        eventMap.put("double_assist_model_button_click", "assist_model_button_click");
                        break;

                    //玩家二确认点击
                    case "p2_button_click":
                        eventMap.put("p2_button_click", "p2_button_click");
                        break;

                }
                MobclickAgent.onEvent(mContext, "game_control_analyze", eventMap);
            }
        });

        // Any value other than "double" selects single mode; playModel is passed to ControlUtil on
        // every later key event.
        externalInterface.addCallBack("game_play_model", new IGameExternalInterface.IGameExternalInterfaceCallBack() {
            @Override
            public void callBack(String msg) {
                if (msg.equals("double")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("play_model_value", "double");
                    MobclickAgent.onEvent(mContext, "game_play_model", map);
                    playModel = Content.DOUBLE_PLAY_MODEL;
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("play_model_value", "single");
                    MobclickAgent.onEvent(mContext, "game_play_model", map);
                    Logger.d(TAG, "play_single");
                    playModel = Content.SINGLE_PLAY_MODEL;
                }
            }
        });

    }

    /**
     * Success pushes the response to the game and caches it; failure pushes the last cached
     * response, or "" if nothing was ever cached.
     */
    private void sendADData() {

        NetworkRequestsUtils.sendGETRequest("http://gameslibrary.example/advert", requestParams, new NetworkRequestsUtils.CallBack() {
            @Override
            public void onSuccessed(final String result) {
                // Posting runs the game call on the handler's thread, whatever thread delivers the
                // network result.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalInterface.call(AD_MESSAGE_ID, result);
                    }
                });
                // These activity-private preferences keep the last successful response for
                // onFailured on later requests; commit writes synchronously.
                getPreferences(Context.MODE_PRIVATE).edit().putString(AD_MESSAGE_ID, result).commit();
            }

            @Override
            public void onFailured(int errorCode) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalInterface.call(AD_MESSAGE_ID, getPreferences(Context.MODE_PRIVATE).getString(AD_MESSAGE_ID, ""));
                    }
                });
            }
        });
    }

    /**
     * An existing player is reset to the idle state, which setDataSource requires, and otherwise a
     * new one is created; an IOException from openFd, setDataSource or prepare is printed, and
     * nothing plays.
     */
    private void playBgMusic() {
        if (bgMediaPlayer != null) {
            bgMediaPlayer.reset();
        } else {
            bgMediaPlayer = new MediaPlayer();
        }
        AssetManager assets = getAssets();

        try {
            AssetFileDescriptor descriptor = assets.openFd("bgm.mp3");
            bgMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // MediaPlayer keeps its own reference to the descriptor, so closing it once
            // setDataSource returns does not stop playback.
            descriptor.close();
            // Synchronous prepare, so start can follow directly.
            bgMediaPlayer.prepare();
            bgMediaPlayer.setVolume(0.5f, 0.5f);
            bgMediaPlayer.start();
            bgMediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stopped player cannot start again until it is reset and prepared; playBgMusic does both.
     */
    private void stopBgMusic() {
        if (bgMediaPlayer != null && bgMediaPlayer.isPlaying()) {
            bgMediaPlayer.stop();
        }
    }

    /**
     * Nulling the field marks the music as closed, which is what stops onResume from restarting
     * it.
     */
    private void releaseBgMusic() {
        if (bgMediaPlayer != null) {
            bgMediaPlayer.release();
            bgMediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
        stopBgMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
        // Restarts only when a player exists, meaning the music was opened and not closed;
        // playBgMusic reloads the asset, so playback starts again from the beginning.
        if (bgMediaPlayer != null && !bgMediaPlayer.isPlaying()) {
            playBgMusic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ADVERTISE_STOP and START_LOADING messages and queued ad runnables, so
        // none of them touch views after this point.
        myHandler.removeCallbacksAndMessages(null);
        releaseBgMusic();
    }

    /**
     * removeViewInLayout skips the layout request that removeView makes, so invalidate and
     * requestLayout are called here to redraw without the overlay.
     */
    private void removeLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
        rootView.removeViewInLayout(loadingView);
        rootView.invalidate();
        rootView.requestLayout();
    }

    /**
     * Both key callbacks pass the raw event to ControlUtil and return its result as whether the
     * event was consumed; super.onKeyDown and super.onKeyUp are not called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return controlUtil.playControl(event, playModel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controlUtil.playControl(event, playModel);
    }

    /**
     * Opens the app if the package is already installed; otherwise downloads the APK into the
     * external cache directory and starts the installer from the progress callback.
     */
    private void downloadAPK(final String url, final String packageName) {
        if (PackageUtils.whetherApkInstall(getApplicationContext(), packageName)) {
            PackageUtils.openApp(getApplicationContext(), packageName);
        } else {
            downloadTask = new DownloadTask();
            downloadTask.execute(new Mission(url, getExternalCacheDir(), new Mission.DownloadListener() {
                @Override
                public void onError(NormalError error) {
                    // Errors are only logged; the game gets no failure message.
                    Logger.d(TAG, "download_apk_onError ==> " + error.toString());
                }

                @Override
                public void onPrepared(int len) {
                    Logger.d(TAG, "download_apk_onPrepared ==> " + len);
                }

                @Override
                public void onProgress(File saveFile, int totalLen, int curLen) {
                    Logger.d(TAG, "download_apk_onPregress ==> " + totalLen + "//" + curLen);
                    // Installation starts only on an exact match: totalLen 1000 with curLen 1000
                    // installs, but curLen 999 does not.
                    if (totalLen == curLen) {
                        PackageUtils.installNormal(getApplicationContext(), saveFile.toString());
                    }
                }
            }));
        }
    }


}
