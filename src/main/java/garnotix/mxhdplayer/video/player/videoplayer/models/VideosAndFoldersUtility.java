/*
 * Turns the media store's video rows into Video objects, then groups them into folders keyed by
 * each file's parent directory. fetchAllFolders runs a fresh query through fetchAllVideos on every
 * call, so its counts reflect the store at that moment. Folders keep the order in which their
 * first video appears in the query.
 */
package garnotix.mxhdplayer.video.player.videoplayer.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the videos of the media store and groups them into the folders that hold them.
 */
public class VideosAndFoldersUtility {
    private final Context context;

    public VideosAndFoldersUtility(Context context) {
        this.context = context;
    }

    public List<Video> fetchAllVideos() {
        List<Video> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        // A null cursor from the resolver yields an empty list rather than an error.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            // Column indexes follow the projection: 0 is the file path and 1 is the bucket name.
            videos.add(new Video(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return videos;
    }

    /**
     * One folder per directory that holds videos, with its path and its number of videos.
     */
    public List<Folder> fetchAllFolders() {
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : fetchAllVideos()) {
            String path = new File(video.getPath()).getParent();
            Folder folder = folders.get(path);
            // The first video found in a directory names the folder after its bucket; later videos
            // there only add to the count.
            if (folder == null) {
                folder = new Folder(video.getBucketName(), path);
                folders.put(path, folder);
            }
            folder.addVideo();
        }
        return new ArrayList<>(folders.values());
    }
}
