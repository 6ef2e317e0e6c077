/*
 * Brings the statistics plug-in up in the shell's order, attachApplication then start, then hands
 * the same params to Doc's canOpen and open. If open started an activity, the reader is built from
 * that intent and the main looper is pumped until the reader fails or reports a failed download.
 * It then prints the reader's state, and on the failure panel clicks share and prints the send
 * intent.
 */
package com.lt.plugin.doc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.lt.plugin.PluginContext;
import com.lt.plugin.bdmtj.PBdMtj;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the app shell, with Robolectric as the Android host; prints what the plug-ins do with
 * -Dparams (the ReaderParams JSON). Run: mvn -q test -Dtest=HostExample -Dparams='{"url":"..."}'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download library needs its provider, which an installed app gets from the platform
        // at start.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        PBdMtj statistics = new PBdMtj();
        statistics.attachApplication(app);
        statistics.start(app);
        System.out.println("statistics started");

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Doc starts the reader from the wrapped activity, so shadowOf(page) records the intent.
        PluginContext ctx = new PluginContext(page);
        JSONObject params = new JSONObject(System.getProperty("params", "{}"));
        Doc doc = new Doc();
        doc.canOpen(params, ctx, result -> System.out.println("canOpen: " + result));
        doc.open(params, ctx, result -> System.out.println("open: " + result));
        Intent started = shadowOf(page).getNextStartedActivity();
        // Nothing was started, as with an empty url, so there is no reader to inspect.
        if (started == null) {
            return;
        }

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, started).setup().get();
        TextView message = reader.findViewById(R.id.message);
        View failed = reader.findViewById(R.id.reader_failed);
        // The failure text with an empty reason, which the loop matches as a prefix of the
        // message.
        String downloadFailed = reader.getString(R.string.plugin_doc_downloadfail, "");
        // Up to 600 rounds of 50 ms, about 30 seconds; a null message view ends the wait at once.
        for (int i = 0; i < 600 && message != null && failed.getVisibility() != View.VISIBLE
                && !message.getText().toString().startsWith(downloadFailed); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Runs what was queued after the last check, such as a menu refresh, before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("closed: " + reader.isFinishing());
        System.out.println("title: " + reader.getTitle());
        System.out.println("message: " + (message == null ? "" : message.getText()));
        // An empty menu counts as not shown.
        System.out.println("share item shown: " + (menu.size() > 0 && menu.getItem(0).isVisible()));
        if (failed.getVisibility() == View.VISIBLE) {
            System.out.println("failure panel: " + ((TextView) reader.findViewById(R.id.message_failed)).getText());
            reader.findViewById(R.id.btn_share).performClick();
            // Share opens a chooser, and the send intent sits inside it under EXTRA_INTENT.
            Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("share: " + send.getAction() + " " + send.getType() + " "
                    + send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
