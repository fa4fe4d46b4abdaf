/*
 * Robolectric tests for the folder screen. They cover the launch chain from the splash to
 * VideoFolders, each storage permission outcome, and the folder list with its counts and its
 * reload after a folder is left. They also cover an activity destroyed before its scan runs, and
 * the folder interstitial flag. Videos are added through TestSupport's folder and video helpers
 * before an activity is built.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import static garnotix.mxhdplayer.video.player.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.Splash.Activity.SecondStart_Activity;
import garnotix.mxhdplayer.video.player.videoplayer.Splash.Activity.SpleshActivity;
import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest {
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Reads a laid-out row as "title|count", so one assertion checks both texts; the row has to be
     * on screen or the holder is null.
     */
    private static String row(VideoFolders folders, int position) {
        VideoFolders.FolderListAdapter.FolderListViewHolder holder = (VideoFolders.FolderListAdapter.FolderListViewHolder)
                folders.galleryGridView.findViewHolderForAdapterPosition(position);
        return holder.gallery_title.getText() + "|" + holder.gallery_count.getText();
    }

    /**
     * Follows each hop by hand, because every start activity only launches the next one and
     * finishes. SecondStart_Activity has to set fb1 on the way. The folder screen has to check its
     * gallery menu item and put its grid directly inside the drawer.
     */
    @Test
    public void launcherArrivesAtFoldersWithDrawer() {
        grantStorage();
        Robolectric.buildActivity(SpleshActivity.class).setup();
        Intent second = nextActivity();
        assertEquals(SecondStart_Activity.class.getName(), second.getComponent().getClassName());
        Robolectric.buildActivity(SecondStart_Activity.class, second).setup();
        assertTrue(SecondStart_Activity.fb1);
        VideoFolders folders = Robolectric.buildActivity(VideoFolders.class, nextActivity()).setup().get();
        assertTrue(folders.navigationView.getMenu().findItem(R.id.nav_gallery).isChecked());
        assertSame(folders.galleryGridView.getParent(), folders.drawer);
    }

    @Test
    public void permissionBranches() {
        // Without grantStorage, the screen asks for read and write storage with request code 1.
        VideoFolders folders = Robolectric.buildActivity(VideoFolders.class).setup().get();
        assertEquals(1, shadowOf(folders).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(folders).getLastRequestedPermission().requestedPermissions);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denial without a rationale flag ends in a toast pointing to settings.
        folders.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted. Kindly grant permission from settings.", ShadowToast.getTextOfLatestToast());

        // With the rationale flag set, a denial shows an explanation dialog instead. Its positive
        // button asks again, this time only for the permissions passed in.
        shadowOf(folders.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        folders.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(asked, shadowOf(folders).getLastRequestedPermission().requestedPermissions);

        // A grant loads the list, which shows as the adapter being set once queued work has run.
        folders.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(folders.galleryGridView.getAdapter());
    }

    @Test
    public void listsFoldersSortedWithCountsAndReloadsOnReturn() throws Exception {
        grantStorage();
        // Four videos in three directories: two in Movies, one in apple, and one in the root
        // folder, whose bucket is "0".
        String movie = video(folder("Movies"), "Movies", 1, "30000");
        video(folder("Movies"), "Movies", 2, "30000");
        video(folder("apple"), "apple", 3, "30000");
        video(folder(""), "0", 4, "30000");
        ActivityController<VideoFolders> controller = Robolectric.buildActivity(VideoFolders.class).setup();
        VideoFolders folders = controller.get();
        // The scan's progress dialog has to be closed once the list is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The expected order puts "Movies" before "apple", which is a case-sensitive order, and
        // the root folder shows as Internal Storage. Counts say "Video" for one and "Videos"
        // otherwise.
        assertEquals("Internal Storage|1 Video", row(folders, 0));
        assertEquals("Movies|2 Videos", row(folders, 1));
        assertEquals("apple|1 Video", row(folders, 2));

        // Tapping a row opens the video grid for that bucket. It stores the directory in the
        // static FOLDER_PATH, which is the parent of the video files and not a bucket name.
        folders.galleryGridView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = nextActivity();
        assertEquals(VideosGridView.class.getName(), open.getComponent().getClassName());
        assertEquals("Movies", open.getStringExtra("name"));
        assertEquals(folder("Movies").getPath(), VideoFolders.FOLDER_PATH);
        assertEquals(new java.io.File(movie).getParent(), VideoFolders.FOLDER_PATH);

        // A video added after the first scan shows up only when result code -1
        // (Activity.RESULT_OK) comes back from the grid and the rescan has run, turning 2 Videos
        // into 3.
        video(folder("Movies"), "Movies", 5, "30000");
        shadowOf(folders).receiveResult(open, -1, null);
        idle();
        assertEquals("Movies|3 Videos", row(folders, 1));
    }

    @Test
    public void closingDuringScanLeavesNoDialogOrAdapter() {
        grantStorage();
        // Scans are captured instead of run, so the activity can be destroyed while one is
        // pending. Running the scan afterwards must neither leave the dialog open nor set an
        // adapter.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        VideoFolders folders = Robolectric.buildActivity(VideoFolders.class).setup().destroy().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        scans.get(0).run();
        idle();
        assertNull(folders.galleryGridView.getAdapter());
    }

    @Test
    public void folderAdAsksTheNeverLoadedStandIn() {
        grantStorage();
        // With fb1 set, the folder screen tries its interstitial. After four seconds of
        // main-looper time the flag is still set and the activity still running, so no dismissal
        // took place.
        SecondStart_Activity.fb1 = true;
        VideoFolders folders = Robolectric.buildActivity(VideoFolders.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(SecondStart_Activity.fb1);
        assertFalse(folders.isFinishing());
    }
}
