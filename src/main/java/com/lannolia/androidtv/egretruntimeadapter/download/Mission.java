/*
 * Bundles the URL, the target directory and the listener that DownloadTask reads; all three are
 * set once in the constructor and have no setters.
 */
package com.lannolia.androidtv.egretruntimeadapter.download;

import com.lannolia.androidtv.egretruntimeadapter.download.exception.NormalError;

import java.io.File;

/**
 * 一个下载任务：地址、保存目录和回调
 */
public class Mission {

    /**
     * DownloadTask calls these on the main thread: onPrepared once with the content length,
     * onProgress per chunk, and onError on a non-200 reply or an I/O failure.
     */
    public interface DownloadListener {

        void onError(NormalError error);

        void onPrepared(int len);

        void onProgress(File saveFile, int totalLen, int curLen);
    }

    private String url;

    private File dir;

    private DownloadListener listener;

    public Mission(String url, File dir, DownloadListener listener) {
        this.url = url;
        this.dir = dir;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public File getDir() {
        return dir;
    }

    public DownloadListener getListener() {
        return listener;
    }
}
