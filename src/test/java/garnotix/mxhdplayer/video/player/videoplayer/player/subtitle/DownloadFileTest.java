/*
 * Serves a fixed subtitle body from a local HTTP server and checks DownloadFile in two passes. A
 * successful download must reach onDownload with the cache-directory file holding exactly the
 * served bytes. After the server stops, a second download must reach onFail and leave the earlier
 * result untouched. The test itself is the DownloadCallback, so its two fields record what the
 * downloader reported.
 */
package garnotix.mxhdplayer.video.player.videoplayer.player.subtitle;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest implements DownloadCallback {
    /**
     * Starts as a placeholder file so the final name check can tell whether onDownload ran again
     * in the failing pass.
     */
    private File downloaded = new File("none");
    private Exception failure;

    @Override
    public void onDownload(File file) {
        downloaded = file;
    }

    @Override
    public void onFail(Exception e) {
        failure = e;
    }

    @Test
    public void storesServedFileInCacheOrReportsFailure() throws Exception {
        TestSupport.setUp();
        // Port 0 lets the system pick a free port, read back when building the URL; backlog 0 uses
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sub.srt", exchange -> {
            byte[] body = "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes("UTF-8");
            // Content-Length is set to the exact byte count of the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sub.srt";
        // Passes the URL and the file name to save it under in the cache directory.
        new DownloadFile(TestSupport.app, this).execute(url, "movie.srt");
        // The background step already ran in place; idling delivers the callback posted to the
        // main looper.
        TestSupport.idle();
        assertEquals(new File(TestSupport.app.getCacheDir(), "movie.srt"), downloaded);
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        assertNull(failure);

        // A stop delay of 0 closes the listener at once, so the same URL now refuses connections.
        server.stop(0);
        new DownloadFile(TestSupport.app, this).execute(url, "other.srt");
        TestSupport.idle();
        assertNotNull(failure);
        // Still the first file, showing the failed pass did not call onDownload.
        assertEquals("movie.srt", downloaded.getName());
    }
}
