/*
 * Robolectric tests for the grid of videos in one bucket. They cover which files it lists and in
 * what order, size labels and the hide-info setting, search, and multi-select by long press and
 * taps. They also cover delete and share from the action mode and the hand-off to the player. Each
 * test starts from the four media rows seeded in setUp and opens the grid for the "Movies" bucket.
 * MediaStoreStub.Scanner is installed as a shadow for every test.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import static garnotix.mxhdplayer.video.player.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import garnotix.mxhdplayer.video.player.videoplayer.MediaStoreStub;
import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.Subfile.Glob;
import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;
import garnotix.mxhdplayer.video.player.videoplayer.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreStub.Scanner.class)
public class VideosGridViewTest {
    /**
     * Paths of seeded files that the assertions compare against; only the selection test sets
     * outside.
     */
    private String small, big, outside;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Three Movies files of 30000, 5242880 and 20480 bytes, plus one file in Other. Only the
        // first two should be listed: the Other file is in another bucket, and 20480 bytes is
        // exactly 20 KB, not above it.
        small = video(folder("Movies"), "Movies", 1600000001, "30000");
        big = video(folder("Movies"), "Movies", 1600000003, "5242880");
        video(folder("Movies"), "Movies", 1600000002, "20480");
        video(folder("Other"), "Other", 1600000004, "30000");
    }

    /**
     * Opens the grid the way the folder screen does, with the bucket name in the "name" extra.
     */
    private VideosGridView open() {
        return Robolectric.buildActivity(VideosGridView.class, new Intent().putExtra("name", "Movies")).setup().get();
    }

    /**
     * Builds a fresh cell from the adapter with no recycled view, so the grid need not be laid
     * out; the tests click such cells directly.
     */
    private static View cell(VideosGridView grid, int position) {
        return grid.galleryGridView.getAdapter().getView(position, null, grid.galleryGridView);
    }

    /**
     * Returns "hidden" in place of the text when the view is not visible, so one string checks
     * both cases.
     */
    private static String text(View cell, int id) {
        TextView view = cell.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
    }

    @Test
    public void listsBucketNewestFirstOverTwentyKilobytesAndGoesBack() {
        VideosGridView grid = open();
        assertEquals("Movies", ((TextView) grid.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("Movies", grid.getTitle().toString());
        assertEquals(2, grid.galleryGridView.getAdapter().getCount());
        // The 5242880-byte file, made with the larger number of the two listed, comes first:
        // 5242880 / 1048576 = 5.0 MB. The second shows 30000 / 1024 = 29.3 KB.
        assertEquals("Movies1600000003.mp4|5.0 MB", text(cell(grid, 0), R.id.tittle) + "|" + text(cell(grid, 0), R.id.size));
        assertEquals("29.3 KB", text(cell(grid, 1), R.id.size));
        // The column width has to match the px field to within one pixel.
        assertEquals(grid.px, grid.galleryGridView.getColumnWidth(), 1);
        // Back returns RESULT_OK, the code on which the folder screen reloads its list.
        grid.findViewById(R.id.back1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertTrue(grid.isFinishing());

        // With info hidden, a newly opened grid hides the title text of its cells.
        new SharedPref(grid).setHideInfo(true);
        assertEquals("hidden", text(cell(open(), 0), R.id.tittle));
    }

    @Test
    public void nonNumericSizeIsKept() throws Exception {
        // A size that is not a number keeps the file in the list, giving three entries alongside
        // the two larger Movies files.
        video(folder("Movies"), "Movies", 1600000000, "unknown");
        new SharedPref(app).setHideInfo(true);
        assertEquals(3, open().imageList.size());
    }

    @Test
    public void searchFiltersPathsIgnoringCase() {
        VideosGridView grid = open();
        EditText search = grid.findViewById(R.id.search_src_text);
        // An upper-case query still matches the file name and leaves one cell; clearing the query
        // restores both cells in their first order.
        search.setText("MOVIES1600000001");
        assertEquals(1, grid.galleryGridView.getAdapter().getCount());
        assertEquals(small, grid.imageList.get(0).get("path"));
        search.setText("");
        assertEquals(big, grid.imageList.get(0).get("path"));
        assertEquals(2, grid.galleryGridView.getAdapter().getCount());
    }

    @Test
    public void longPressSelectsAndTapsToggle() throws Exception {
        // A Movies-bucket file placed in a directory named sdcard1, two levels above the root test
        // folder; with the largest number, it becomes cell 0.
        outside = video(new java.io.File(folder("").getParentFile().getParentFile(), "sdcard1"), "Movies", 1600000005, "30000");
        VideosGridView grid = open();
        cell(grid, 1).performLongClick();
        // A long press starts the action mode with one item; the title has two spaces and takes
        // the plural from two items on.
        assertEquals("1  item", grid.actionMode.getTitle());
        assertTrue(grid.contextMenu.findItem(R.id.action_delete).isVisible());
        cell(grid, 2).performClick();
        assertEquals("2  items", grid.actionMode.getTitle());
        // Selecting the sdcard1 file hides delete. The selection list keeps tap order, so that
        // file sits at index 2.
        cell(grid, 0).performLongClick();
        assertFalse(grid.contextMenu.findItem(R.id.action_delete).isVisible());
        assertEquals(outside, grid.multiSelectItems.get(2).get("path"));
        cell(grid, 0).performClick();
        cell(grid, 1).performClick();
        cell(grid, 2).performClick();
        // Deselecting every item ends the action mode and clears the list.
        assertNull(grid.actionMode);
        assertTrue(grid.multiSelectItems.isEmpty());
    }

    /**
     * Opens a grid and selects both listed files: a long press on cell 0, then a tap on cell 1.
     */
    private VideosGridView selectBoth() {
        VideosGridView grid = open();
        cell(grid, 0).performLongClick();
        cell(grid, 1).performClick();
        return grid;
    }

    /**
     * Counts every video row in the store, seeded ones included.
     */
    private static int rows() {
        return app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    @Test
    public void deleteAsksThenRemovesFromStoreAndGrid() {
        VideosGridView grid = selectBoth();
        // Drives the callback directly with the menu's delete item; the confirmation text depends
        // on how many items are selected.
        grid.mActionModeCallback.onActionItemClicked(null, grid.contextMenu.findItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete these 2 items?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel leaves all four rows in the store and both files in the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4, rows());
        assertEquals(2, grid.imageList.size());

        grid = selectBoth();
        // Tapping cell 0 again drops the large file and leaves only the 30000-byte one, hence the
        // singular message.
        cell(grid, 0).performClick();
        grid.mActionModeCallback.onActionItemClicked(null, grid.contextMenu.findItem(R.id.action_delete));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this item?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the row from the store at once and shows a progress dialog. The grid
        // shrinks to one cell only after a second of looper time, and the big file is what remains
        // in the unfiltered list.
        assertEquals(3, rows());
        assertEquals("Deleting...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, grid.galleryGridView.getAdapter().getCount());
        assertEquals(big, grid.originalVideoDetailsList.get(0).get("path"));
    }

    @Test
    public void shareSendsContentUrisAndEndsMode() {
        VideosGridView grid = selectBoth();
        // Share wraps one SEND_MULTIPLE intent in a chooser. The intent holds a content URI from
        // the app's file provider for each selected file, in grid order, and the action mode
        // closes.
        grid.mActionModeCallback.onActionItemClicked(null, grid.contextMenu.findItem(R.id.action_share));
        Intent chooser = nextActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("video.player.heaveninfo.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("Movies1600000003.mp4"));
        assertNull(grid.actionMode);
    }

    @Test
    public void tapOpensPlayerWithList() {
        VideosGridView grid = open();
        // Tapping cell 1 sends the 30000-byte file with its index and the whole displayed list,
        // which are the extras VideoSaxPlayer reads for next and previous. The same list object
        // and index also go into Glob.
        cell(grid, 1).performClick();
        Intent player = nextActivity();
        assertEquals(VideoSaxPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(small, player.getStringExtra("path"));
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(grid.imageList, player.getSerializableExtra("pathList"));
        assertSame(grid.imageList, Glob.get_all_list);
        assertEquals(1, Glob.position);
    }

    @Test
    public void folderAdAsksTheNeverLoadedStandIn() {
        // With folderfb set, the grid tries the folder interstitial; four seconds later the flag
        // is unchanged and the grid is still open.
        VideoFolders.folderfb = true;
        VideosGridView grid = open();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(VideoFolders.folderfb);
        assertFalse(grid.isFinishing());
    }
}
