package com.lt.plugin.doc.model;

/** What Doc hands ReaderActivity; the JSON keys are the field names. */
public class ReaderParams {
    public String url;
    public String fileName;
    public String title;
    public String _mime;
    /**
     * A missing key leaves false here, and missing strings stay null.
     */
    public boolean showShareButton;
}
