/*
 * Carries a plugin call's outcome as a success flag, a message and an untyped data payload, with
 * an optional file path and thumbnail. The nested holder types each wrap one value, such as a
 * code, label, token, raw bytes or file-open options.
 */
package com.lt.plugin.data;

import android.graphics.Bitmap;

public class ResultData{
    public static class Code {
        public String code;
    }
    public static class Label {
        public String text;
    }
    public static class Meta {
        public String type;
        public String id;
        public String key;
        public String label;
    }
    public static class Token {
        public String value;
    }
    public static class RawData{
        public byte[] bytes;
    }

    public static  class OpenOptions{
        public boolean enabled;
        public String name;
        public String mimeType;
        public String hint;
        public int size;
    }
    public boolean success;
    public String message;
    public  Object data;

    public String path;
    public Bitmap thumbnail;
}
