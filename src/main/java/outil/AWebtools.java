package outil;

import android.net.Uri;

public class AWebtools {

    /**
     * The first http(s) link in a text ("www." gets "https://" in front); the text itself when it
     * holds none.
     */
    public static String builderURL(String text) {
        String url = AAllinone.getRegexBack(text, "((https?:\\/\\/|www\\.)[^\\s\"']+)");
        if (url.isEmpty())
            return text;
        return url.startsWith("www.") ? "https://" + url : url;
    }

    /**
     * The extension of the last path segment with its dot (".mp4"), or "" when it has none; the
     * query is not part of it.
     */
    public static String getExtensionFromUrl(String url) {
        return AAllinone.getRegexBack(getFileNameFromUrl(url), "(\\.[^.]+)$");
    }

    /**
     * The last path segment of a URL or a file path, or "" when there is none.
     */
    public static String getFileNameFromUrl(String path) {
        String name = Uri.parse(path).getLastPathSegment();
        return name == null ? "" : name;
    }
}
