/*
 * Drives the plug-ins under Robolectric as the shell would, passing a PluginContext over a host
 * activity, and builds ReaderActivity from whatever intent Doc started. Before each test, a local
 * HTTP server starts. It records each Cookie header and answers every path with 40000 bytes sent
 * in two halves, except /missing (404, no body) and /slow (held between halves until release
 * counts down). waitFor pumps the main looper so queued callbacks run before the asserts.
 */
package com.lt.plugin.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.lt.plugin.PluginContext;
import com.lt.plugin.bdmtj.PBdMtj;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Each job as the shell runs it: the plug-ins' own calls, the reader screen that Doc starts. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final PluginContext ctx = new PluginContext(host);
    /**
     * Holds the /slow handler between its halves; it is counted down by leavingCancelsTheDownload
     * and again in stop, where a second count does nothing.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String cookie;
    /**
     * The last value a callback passed; the asserts read it right after each Doc call.
     */
    private Object result;

    @Before
    public void serve() throws Exception {
        // The platform creates the download library's provider when the app starts.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // A device has been up longer than the least time the reader leaves between progress calls.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Port 0 binds a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            boolean found = !exchange.getRequestURI().getPath().equals("/missing");
            // A length of -1 sends no body, so /missing ends after its 404 headers; found paths
            // announce 40000 bytes, the two writes below.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 40000 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[20000]);
                // Flushing pushes the first half out, so progress can be reported while /slow is
                // held.
                out.flush();
                if (exchange.getRequestURI().getPath().equals("/slow")) {
                    release.await();
                }
                out.write(new byte[20000]);
            } catch (Exception ignored) {
            }
        });
        // Each exchange gets its own thread, so a held /slow does not stall later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns null when Doc started no activity; otherwise the reader has been through create,
     * start and resume.
     */
    private ActivityController<ReaderActivity> open(String json) throws Exception {
        new Doc().open(new JSONObject(json), ctx, r -> result = r);
        Intent started = shadowOf(host).getNextStartedActivity();
        return started == null ? null : Robolectric.buildActivity(ReaderActivity.class, started).setup();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of about 20 ms, roughly ten seconds, before the assert below fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsStartAfterAttach() throws Exception {
        // Statistics writes this file on start, not on attachApplication, as the two asserts
        // check.
        File session = new File(app.getFilesDir(), "__local_last_session.json");
        PBdMtj statistics = new PBdMtj();
        statistics.attachApplication(app);
        assertFalse(session.exists());
        statistics.start(ctx);
        waitFor(session::exists);
    }

    @Test
    public void canOpenListedExtensionsInAnyCaseElseAsksTheReader() throws Exception {
        Doc doc = new Doc();
        // An upper-case .DOCX still reports true through the callback.
        doc.canOpen(new JSONObject("{\"url\":\"http://h/a/Report.DOCX\"}"), ctx, r -> result = r);
        assertEquals(true, result);
        doc.canOpen(new JSONObject("{\"url\":\"\"}"), ctx, r -> result = r);
        assertEquals(false, result);
        assertFalse(doc.canOpenFile(ctx, "http://h/a.ZIP"));
        // A path that merely ends in docx, with no dot, is refused.
        assertFalse(doc.canOpenFile(ctx, "http://h/docx"));
    }

    @Test
    public void openStartsTheReaderWithItsParamsUnlessTheUrlIsEmpty() throws Exception {
        // An empty url starts nothing and reports false.
        assertNull(open("{\"url\":\"\"}"));
        assertEquals(false, result);
        new Doc().open(new JSONObject("{\"url\":\"file:///a.pdf\",\"title\":\"T\"}"), ctx, r -> result = r);
        assertEquals(true, result);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        // The reader's params travel as JSON under the _k_json extra.
        assertTrue(started.getStringExtra("_k_json").contains("\"title\":\"T\""));
    }

    @Test
    public void localFileGoesToTheReaderAndTheRefusedTypeCanBeShared() throws Exception {
        // Uri.fromFile writes the space as %20, so the assert on the message checks that the
        // reader shows the decoded name.
        File file = new File(app.getFilesDir(), "my doc.pdf");
        Files.write(file.toPath(), new byte[]{1});
        ReaderActivity reader = open("{\"url\":\"" + Uri.fromFile(file) + "\"}").get();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_failed).getVisibility());
        assertTrue(text(reader, R.id.message_failed).startsWith("my doc.pdf "));

        // Share wraps an ACTION_SEND in a chooser, with the real intent under EXTRA_INTENT.
        reader.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the single byte back through the content resolver shows the shared uri reaches
        // the file.
        assertEquals(1, app.getContentResolver().openInputStream(shared).read());
    }

    @Test
    public void missingOrInvalidLocalFilesCloseTheScreen() throws Exception {
        // A missing file, an fs url with nothing after the scheme, and an fs path absent from the
        // files folder each close the screen with their own toast.
        assertTrue(open("{\"url\":\"file:///nowhere/a.pdf\"}").get().isFinishing());
        assertEquals("file not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(open("{\"url\":\"fs://\"}").get().isFinishing());
        assertEquals("invalid fs", ShadowToast.getTextOfLatestToast());
        assertTrue(open("{\"url\":\"fs://none.pdf\"}").get().isFinishing());
        assertEquals("file not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteFileIsDownloadedWithCookiesUnderItsBaseName() throws Exception {
        // The cookie is stored for the server's origin, and the download request must carry it.
        android.webkit.CookieManager.getInstance().setCookie(url("/"), "sid=42");
        // The ../../ prefix is dropped: the file lands as download/a.pdf in the cache folder and
        // gives the screen its title.
        ReaderActivity reader = open("{\"url\":\"" + url("/f/x") + "\",\"fileName\":\"../../a.pdf\","
                + "\"showShareButton\":true}").get();
        // The failure panel is taken as the sign that the download finished and reached the
        // reader.
        waitFor(() -> reader.findViewById(R.id.reader_failed).getVisibility() == View.VISIBLE);
        assertEquals("a.pdf", reader.getTitle().toString());
        assertEquals("sid=42", cookie);
        assertEquals(40000, new File(app.getCacheDir(), "download/a.pdf").length());
        // One more idle lets a pending menu refresh run before the share item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.Toolbar) reader.findViewById(R.id.toolbar)).getMenu().getItem(0).isVisible());
    }

    @Test
    public void failedDownloadShowsTheReason() throws Exception {
        ReaderActivity reader = open("{\"url\":\"" + url("/missing") + "\"}").get();
        waitFor(() -> text(reader, R.id.message).matches("Download failed: .*404.*"));
    }

    @Test
    public void leavingCancelsTheDownload() throws Exception {
        ActivityController<ReaderActivity> controller = open("{\"url\":\"" + url("/slow") + "\"}");
        ReaderActivity reader = controller.get();
        // Reached while /slow is held after its first half.
        waitFor(() -> text(reader, R.id.message).startsWith("Downloading "));
        // Destroying the screen while the response is held is what cancels the download.
        controller.pause().stop().destroy();
        // Lets the server finish; the message still turns to CANCELED in the destroyed activity's
        // views.
        release.countDown();
        waitFor(() -> text(reader, R.id.message).equals("Download failed: CANCELED"));

        ReaderActivity other = open("{\"url\":\"" + url("/missing") + "\"}").get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }
}
