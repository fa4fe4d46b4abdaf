/*
 * Runs the app from its launcher entry point and prints what it shows. It prepares the shared
 * environment, grants storage permission and adds four videos in three folders. It then builds
 * each activity in turn from the intent the previous one started, stopping when none is started.
 * The last screen must be VideoFolders, and each grid row is printed as its two text views.
 * Nothing is asserted.
 */
package garnotix.mxhdplayer.video.player.videoplayer;

import static garnotix.mxhdplayer.video.player.videoplayer.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideoFolders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app's launcher under Robolectric against a media store
 * with sample videos, follows each screen it opens and prints the folder rows shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        grantStorage();
        // Two files in Movies, one in Camera, and one directly in the storage root under bucket
        // "0"; sizes are 5 MiB, 30000 bytes, 1 MiB and 30000 bytes.
        video(folder("Movies"), "Movies", 1600000001, "5242880");
        video(folder("Movies"), "Movies", 1600000002, "30000");
        video(folder("Camera"), "Camera", 1600000003, "1048576");
        video(folder(""), "0", 1600000004, "30000");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The component's class is loaded by name and checked to be an Activity subclass; any
            // other class throws ClassCastException here.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, resume and visibility, so any activity the screen
            // starts during those steps is queued for nextActivity.
            screen = Robolectric.buildActivity(next, intent).setup().get();
            System.out.println("Screen: " + next.getSimpleName());
            // The loop ends once no further activity has been started; screen then holds the last
            // activity built.
            intent = nextActivity();
        }
        // The cast requires the chain of screens to end at VideoFolders.
        VideoFolders folders = (VideoFolders) screen;
        for (int i = 0; i < folders.galleryGridView.getChildCount(); i++) {
            // Each grid child is a ViewGroup whose second child holds the folder's two texts.
            ViewGroup texts = (ViewGroup) ((ViewGroup) folders.galleryGridView.getChildAt(i)).getChildAt(1);
            System.out.println("Folder row: " + ((TextView) texts.getChildAt(0)).getText() + " | " + ((TextView) texts.getChildAt(1)).getText());
        }
    }
}
