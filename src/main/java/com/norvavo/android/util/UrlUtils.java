/*
 * Parses strings into Android Uri objects, adding an http scheme when neither http nor https is
 * present.
 */
package com.norvavo.android.util;

import android.net.Uri;

public class UrlUtils {

    private static final String tag = UrlUtils.class.getSimpleName();

    public static class UriMarker {

    }

    UriMarker marker = new UriMarker();

    public static Uri parseUri(String uri) {
        if (uri == null) {
            return null;
        }

        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = "http://" + uri;
        }

        return Uri.parse(uri);
    }

}
