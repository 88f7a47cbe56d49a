/*
 * Downloads one Mission's URL to a file in the mission's directory on a background thread, and
 * reports through the mission's listener on the main thread. doInBackground publishes a single
 * value, the length, once the server answers 200. It then publishes two values, the length and the
 * bytes so far, after each chunk is written. onProgressUpdate tells the two apart by their count.
 * A returned NormalError reaches onError; success returns null and makes no end callback.
 */
package com.lannolia.androidtv.egretruntimeadapter.download;

import android.net.Uri;
import android.os.AsyncTask;

import com.lannolia.androidtv.egretruntimeadapter.download.exception.NormalError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a Mission's URL into its dir off the main thread; the listener is called on the main
 * thread: onPrepared with the length once connected, onProgress as the bytes arrive, onError when
 * the download fails.
 */
public class DownloadTask extends AsyncTask<Mission, Integer, NormalError> {

    private Mission mission;

    private File saveFile;

    @Override
    protected NormalError doInBackground(Mission... missions) {
        mission = missions[0];
        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) new URL(mission.getUrl()).openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);

            int responseCode = urlConn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new NormalError("download failed, response code " + responseCode);
            }
            // getContentLength gives -1 when the server sends no length, and the listener then
            // receives -1 as the total.
            int totalLen = urlConn.getContentLength();
            publishProgress(totalLen);

            // The name is the URL's last path segment, so .../game.apk is saved as game.apk in the
            // mission's dir; an existing file of that name is truncated.
            saveFile = new File(mission.getDir(), Uri.parse(mission.getUrl()).getLastPathSegment());
            InputStream is = urlConn.getInputStream();
            FileOutputStream os = new FileOutputStream(saveFile);
            try {
                int curLen = 0;
                int len;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    curLen += len;
                    // Runs after every read of up to 1024 bytes, so a 5000-byte body gives at
                    // least five onProgress calls, the last with curLen 5000.
                    publishProgress(totalLen, curLen);
                }
            } finally {
                is.close();
                os.close();
            }
            return null;
        } catch (IOException e) {
            return new NormalError(e);
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length == 1) {
            mission.getListener().onPrepared(values[0]);
        } else {
            mission.getListener().onProgress(saveFile, values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(NormalError error) {
        if (error != null) {
            mission.getListener().onError(error);
        }
    }
}
