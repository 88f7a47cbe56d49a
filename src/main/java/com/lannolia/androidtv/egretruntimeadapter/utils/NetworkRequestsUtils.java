/*
 * Sends HTTP GET requests off the calling thread and reports the outcome through CallBack.
 * sendGETRequest starts a new thread that builds the query URL with buildUrl, connects with
 * 5-second connect and read timeouts, and on status 200 reads the whole body into a string for
 * onSuccessed. Any other status is passed to onFailured, and I/O errors are passed as 1. Both
 * callbacks run on that worker thread, so UI work must be posted back by the caller.
 */
package com.lannolia.androidtv.egretruntimeadapter.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkRequestsUtils {

    /**
     * onFailured receives either a real HTTP status code or 1, which stands for an I/O failure
     * rather than a response.
     */
    public interface CallBack {
        /**
         * 请求成功
         */
        void onSuccessed(String response);

        /**
         * 请求失败
         */
        void onFailured(int code);
    }


    /**
     * Each call starts its own thread and returns at once; callBack must be non-null because both
     * outcomes call it.
     */
    public static void sendGETRequest(final String url, final Map<String, String> params, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                try {
                    String newUrl = buildUrl(url, params);
                    URL realUrl = new URL(newUrl);
                    // 打开连接
                    urlConn = (HttpURLConnection) realUrl.openConnection();
                    // 设置请求方式为GET
                    urlConn.setRequestMethod("GET");
                    // 设置连接超时
                    urlConn.setConnectTimeout(5000);
                    // 设置读取超时
                    urlConn.setReadTimeout(5000);

                    int responseCode = urlConn.getResponseCode();
                    // Only exactly 200 counts as success; other 2xx codes such as 204 go to
                    // onFailured with that code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConn.getInputStream();
                        callBack.onSuccessed(getStringFromInputStream(inputStream));
                    } else {
                        callBack.onFailured(responseCode);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Also reached when the URL is malformed or encoding fails, since both
                    // exceptions are IOException subclasses.
                    callBack.onFailured(1);
                } finally {
                    if (urlConn != null) {
                        // Runs on every path, releasing the connection after success, failure or
                        // exception.
                        urlConn.disconnect();
                    }
                }
            }
        }).start();

    }

    public static String buildUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuffer sBuffer = new StringBuffer(url);
        sBuffer.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sBuffer.append("=");
            sBuffer.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            sBuffer.append("&");
        }
        // Drops the trailing "&"; at least one pair exists because empty maps returned earlier.
        sBuffer.deleteCharAt(sBuffer.length() - 1);
        return sBuffer.toString();
    }

    /**
     * 根据输入流返回一个字符串
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {

        // The body is collected as raw bytes and decoded once at the end with the platform default
        // charset, so multi-byte characters that span two 1024-byte reads stay intact.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // 读取的长度
        int len = -1;
        // 定义缓存数组
        byte[] buffer = new byte[1024];
        // 返回-1时表示读取完毕
        while ((len = is.read(buffer)) != -1) {
            // 向os中写数据
            os.write(buffer, 0, len);
        }
        // 关闭输入流
        is.close();
        // 根据os获取一个String
        String state = os.toString();
        // 关闭os
        os.close();
        return state;
    }
}
