/*
 * Static helpers for permission checks, building the string maps that folder entries use, counting
 * videos per media folder, and converting dp to pixels.
 */
package garnotix.mxhdplayer.video.player.videoplayer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

public class Function {
    public static final String KEY_ALBUM = "album_name";

    public static final String KEY_PATH = "path";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SIZE = "size";
    public static final String KEY_COUNT = "date";


    /**
     * Returns true below Android M, or when context or permissions is null; otherwise it returns
     * false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The count argument is stored under KEY_COUNT, whose value is "date".
     */
    public static HashMap<String, String> mappingInbox(String album, String path, String timestamp, String count, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ALBUM, album);

        map.put(KEY_PATH, path);
        map.put(KEY_TIMESTAMP, timestamp);
        map.put(KEY_COUNT, count);
        map.put(KEY_SIZE, size);

        return map;
    }

    /**
     * Counts rows in external video storage whose bucket (folder) name equals name, e.g. 12 rows
     * gives "12 Videos".
     */
    public static String getCount(Context context, String name) {
        String result = "";

        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try {
            Cursor cur;
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED};
            ContentResolver contentResolver = context.getContentResolver();
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            // If the query returns null, getCount throws, and the catch below turns that into
            // returning the folder name.
            cur = contentResolver.query(videosUri, projection, selection, new String[]{name}, null);
            try {
                int count = cur.getCount();
                result = count + " Videos";
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Throwable e) {
            // Any failure returns the folder name itself instead of a count.
            result = name;
        }
        return result;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is divided by 160, the baseline density; e.g. at 480 dpi, 10 dp becomes 30
        // px.
        return dp * (metrics.densityDpi / 160f);
    }
}
