/*
 * Downloads a URL into the app's cache directory on a background thread and reports the result
 * through a DownloadCallback. doInBackground takes the URL as its first argument and a cache file
 * name as its second, copies the stream into that file and returns the file's path. onPostExecute
 * then passes the stored outputFile to the listener. If any exception is thrown, onFail is called
 * and null is returned.
 */
package garnotix.mxhdplayer.video.player.videoplayer.player.subtitle;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFile extends AsyncTask<String, String, String> {

    private final Context context;
    private final DownloadCallback listener;
    private File outputFile;

    public DownloadFile(Context context, DownloadCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... f_url) {
        try {
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();
            // The second argument is a name relative to the cache directory, and a file already at
            // that name is overwritten.
            outputFile = new File(context.getCacheDir(), f_url[1]);
            // Both streams are closed even if a read or write throws.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(outputFile)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
            }
            return outputFile.getPath();
        } catch (Exception e) {
            // This runs on the worker thread, whereas onDownload arrives on the UI thread through
            // onPostExecute.
            listener.onFail(e);
        }
        return null;
    }

    @Override
    public void onProgressUpdate(String... progress) {

    }

    @Override
    public void onPostExecute(String file_url) {
        // A failed download has no path and has already been reported through onFail.
        if (listener != null && file_url != null) {
            // Passes the File field set in doInBackground, not the returned path string.
            listener.onDownload(outputFile);
        }
    }

}
