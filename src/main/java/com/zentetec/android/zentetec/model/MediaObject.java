/*
 * Base for content objects that can be pinned: subclasses supply an id and the content-type
 * strings used in pin and access records, and this class holds the pin state.
 */
package com.zentetec.android.zentetec.model;

public abstract class MediaObject {
    public boolean pinned;
    public int pinStatus;

    public abstract long getObjectId();

    public abstract String getUserPinContentType();

    public abstract String getUserAccessContentType();

    /**
     * Replaces every "00001.html" in url with a page number zero-padded to five digits. With total
     * 3 and "a/00001.html" it gives a/00001.html, a/00002.html and a/00003.html. A url without
     * that text is copied unchanged into each slot.
     */
    public static String[] buildUrlArray(String url, int total) {
        String[] urls = new String[total];
        int counter = 0;
        for (int i = 0; i < urls.length; i++) {
            String page = Integer.toString(++counter);
            while (page.length() < 5) {
                page = "0" + page;
            }
            page += ".html";
            urls[i] = url.replace("00001.html", page);
        }
        return urls;
    }
}
