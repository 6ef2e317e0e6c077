// Stand-in for the download library's task, under the names that ReaderActivity uses: a plain
// HTTP GET into the file on a thread of its own, with the listener called on the main thread.
package com.liulishuo.okdownload;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.okdownload.a.a;
import com.liulishuo.okdownload.a.b;
import com.liulishuo.okdownload.a.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class c {
    private final String url;
    private final File file;
    private final Map<String, String> headers;
    private final int progressInterval;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final g speed = new g();
    private volatile boolean canceled;

    c(a_2 builder) {
        url = builder.url;
        file = builder.file;
        headers = builder.headers;
        progressInterval = builder.progressInterval;
    }

    /** Starts the download; the listener hears of it to its end. */
    public void ʻ(final i.b_2 listener) {
        new Thread(() -> download(listener)).start();
    }

    /** Cancels the download; the listener then hears CANCELED. */
    public void ﹶ() {
        canceled = true;
    }

    private void download(i.b_2 listener) {
        main.post(() -> listener.ʻ(this));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            headers.forEach(connection::setRequestProperty);
            Map<String, java.util.List<String>> sent = connection.getRequestProperties();
            main.post(() -> listener.ʼ(this, 0, sent));
            int code = connection.getResponseCode();
            main.post(() -> listener.ʻ(this, 0, code, connection.getHeaderFields()));
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            main.post(() -> listener.ʻ(this, new a.b_2(0), false, new i.a.b_2.b_3()));
            long loaded = 0;
            long shown = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; !canceled && (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    long now = System.currentTimeMillis();
                    if (now - shown >= progressInterval) {
                        shown = now;
                        progress(listener, loaded);
                    }
                }
            }
            progress(listener, loaded);
            main.post(() -> listener.ʻ(this, 0, new a.a_2(), speed));
            end(listener, canceled ? b.a_2.CANCELED : b.a_2.COMPLETED, null);
        } catch (IOException e) {
            end(listener, canceled ? b.a_2.CANCELED : b.a_2.ERROR, e);
        }
    }

    private void progress(i.b_2 listener, long loaded) {
        main.post(() -> {
            listener.ʻ(this, 0, loaded, speed);
            listener.ʻ(this, loaded, speed);
        });
    }

    private void end(i.b_2 listener, b.a_2 cause, Exception e) {
        main.post(() -> listener.ʻ(this, cause, e, speed));
    }

    /** Builds a task on a url and the file it goes into. */
    public static class a_2 {
        private final String url;
        private final File file;
        private final Map<String, String> headers = new HashMap<>();
        private int progressInterval;

        public a_2(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /** The least time in ms between two progress calls. */
        public a_2 ʼ(int millis) {
            progressInterval = millis;
            return this;
        }

        public a_2 ʻ(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public c ʻ() {
            return new c(this);
        }

        // Tuning of the library's own (priority, connections, buffers, syncing) that a single GET
        // has no use for.
        public a_2 ʻ(Boolean b) { return this; }
        public a_2 ʻ(boolean b) { return this; }
        public a_2 ʼ(boolean b) { return this; }
        public a_2 ʽ(boolean b) { return this; }
        public a_2 ʾ(boolean b) { return this; }
        public a_2 ʻ(int n) { return this; }
        public a_2 ʽ(int n) { return this; }
        public a_2 ʾ(int n) { return this; }
        public a_2 ʿ(int n) { return this; }
        public a_2 ˆ(int n) { return this; }
        public a_2 ˈ(int n) { return this; }
    }
}
