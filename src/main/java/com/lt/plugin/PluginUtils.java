package com.lt.plugin;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;

public class PluginUtils {
    /**
     * Gson instances are thread-safe, so one shared instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** @return null when the text does not parse */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            // Gson's syntax errors extend JsonParseException, so malformed text lands here too.
            return null;
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** fs://a/b.pdf is a/b.pdf under the app's files folder; null when no path follows. */
    public static File fsToFile(Context context, String url) {
        String path = url.replaceFirst("^fs://", "");
        if (path.isEmpty() || path.equals(url)) {
            return null;
        }
        return new File(context.getFilesDir(), path);
    }

    /** The file of that name in the download folder; neither is created here. */
    public static File getDownloadFile(Context context, String fileName) {
        // "a.pdf" gives <cache>/download/a.pdf, the path the tests check.
        return new File(new File(context.getCacheDir(), "download"), fileName);
    }

    /** A content uri that another app can read the file through. */
    public static Uri fileToUri(Context context, File file) {
        // The authority must match the provider declared as package name plus ".fileprovider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
