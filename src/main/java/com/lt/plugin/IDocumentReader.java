package com.lt.plugin;

import android.content.Context;

/** A plug-in that can tell whether a document opens, and open it. */
public interface IDocumentReader {
    /**
     * In the tests, Doc matches listed extensions in any case.
     */
    boolean canOpenFile(Context context, String url);

    boolean openFile(Context context, String url, String fileName, String mimeType, boolean showShareButton);
}
