/*
 * Gathers the environment the tests share. setUp must run first: it sets the app field that the
 * other helpers read, runs AsyncTask work in place, registers MediaStoreStub for the "media"
 * authority and gives every MediaPlayer a 75-second length. video writes a real file and a
 * matching media store row, so code that checks the disk and code that queries the store see the
 * same videos. idle and nextActivity read state that Robolectric queues on the application and
 * main looper.
 */
package garnotix.mxhdplayer.video.player.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** One setup for every test: media store, media player, AsyncTasks run in place. */
public final class TestSupport {
    /**
     * Null until setUp runs, so every helper except folder needs setUp first.
     */
    public static Application app;

    public static void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runnable::run makes each AsyncTask's background step run synchronously on the calling
        // thread; tests still call idle() so the result callbacks posted to the main looper are
        // delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        // Every data source is given a duration of 75000 ms, shown as "01:15", and a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(75000, 0));
    }

    public static void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A folder of the phone's internal storage, inside the host's external storage. */
    public static File folder(String name) {
        // For example, folder("Movies") is <external storage>/storage/emulated/0/Movies, and
        // folder("") is the 0 directory itself.
        return new File(Environment.getExternalStorageDirectory(), "storage/emulated/0/" + name);
    }

    /** Adds a media store row and creates the file of that many bytes; returns its path. */
    public static String video(File dir, String bucket, long modified, String size) throws IOException {
        // The name joins bucket and modified, e.g. "Movies1.mp4"; the same bucket and modified in
        // the same folder reuse one file but add a second row.
        File file = new File(dir, bucket + modified + ".mp4");
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // A numeric size sets the file's length in bytes; any other text gives a 1-byte file
            // while the row keeps the raw text.
            out.setLength(size.matches("\\d+") ? Long.parseLong(size) : 1);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("bucket_display_name", bucket);
        values.put("date_modified", modified);
        values.put("_size", size);
        // The returned row URI is not used; callers get the file path instead.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    public static Intent nextActivity() {
        // Takes the oldest activity intent started and not yet taken, or null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    public static void idle() {
        // Runs every task due now on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
