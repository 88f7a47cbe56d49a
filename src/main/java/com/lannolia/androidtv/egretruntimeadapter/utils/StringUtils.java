package com.lannolia.androidtv.egretruntimeadapter.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class StringUtils {

    /**
     * Returns the url when it is a well-formed http or https URL with a host, else null.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            URL realUrl = new URL(url);
            String protocol = realUrl.getProtocol();
            if ((protocol.equals("http") || protocol.equals("https")) && !realUrl.getHost().isEmpty()) {
                return url;
            }
        } catch (MalformedURLException e) {
            // Malformed input is only printed; the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
