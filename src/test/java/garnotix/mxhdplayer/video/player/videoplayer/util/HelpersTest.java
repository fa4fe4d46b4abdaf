/*
 * Checks the app's small helpers group by group. SharedPref is checked for defaults, stored values
 * and theme choice. Function's count, permission, row-map and dp helpers run against
 * MediaStoreStub. Also covered are the activity transition animations, MapComparator's numeric
 * ordering, and duration and file-size texts. NullMediaStore makes every query return a null
 * cursor, so the readers can be checked on that case. Each test that reads the media store
 * registers its own provider first.
 */
package garnotix.mxhdplayer.video.player.videoplayer.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideosGridView;
import garnotix.mxhdplayer.video.player.videoplayer.MediaStoreStub;
import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;
import garnotix.mxhdplayer.video.player.videoplayer.models.VideosAndFoldersUtility;
import garnotix.mxhdplayer.video.player.videoplayer.player.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void settingsAreKeptAndThemesFollowNumberAndNightMode() {
        // A one-element array lets the anonymous ContextWrapper record the last theme id it was
        // given.
        final int[] applied = new int[1];
        // Overriding setTheme captures the style SharedPref applies without needing a real
        // activity.
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void setTheme(int resid) {
                applied[0] = resid;
            }
        };
        SharedPref pref = new SharedPref(context);
        // Defaults: night mode off, info not hidden, 2 columns, no column change, theme 4.
        assertEquals(Arrays.asList(false, false, 2, false, 4),
                Arrays.asList(pref.loadNightModeState(), pref.hideInfo(), pref.loadColumn(), pref.loadColumnChange(), pref.loadTheme()));
        pref.setHideInfo(true);
        pref.setColumn(3);
        pref.setColumnChange(true);
        // The values are stored in the "filename" preferences file, here under the "HideInfo" key.
        assertTrue(context.getSharedPreferences("filename", 0).getBoolean("HideInfo", false));
        assertEquals(Arrays.asList(true, 3, true), Arrays.asList(pref.hideInfo(), pref.loadColumn(), pref.loadColumnChange()));

        // The ninth entry repeats theme 8, so setting 9 picks the same style as 8.
        int[] bar = {R.style.GalleyTheme1, R.style.GalleyTheme2, R.style.GalleyTheme3, R.style.GalleyTheme4,
                R.style.GalleyTheme5, R.style.GalleyTheme6, R.style.GalleyTheme7, R.style.GalleyTheme8, R.style.GalleyTheme8};
        int[] noBar = {R.style.GalleyTheme1_NoActionBar, R.style.GalleyTheme2_NoActionBar, R.style.GalleyTheme3_NoActionBar,
                R.style.GalleyTheme4_NoActionBar, R.style.GalleyTheme5_NoActionBar, R.style.GalleyTheme6_NoActionBar,
                R.style.GalleyTheme7_NoActionBar, R.style.GalleyTheme8_NoActionBar, R.style.GalleyTheme8_NoActionBar};
        for (int theme = 1; theme <= 9; theme++) {
            pref.setTheme(theme);
            pref.setThemeWithToolBar(context);
            assertEquals(bar[theme - 1], applied[0]);
            pref.setThemeWithoutToolBar(context);
            assertEquals(noBar[theme - 1], applied[0]);
        }
        // Night mode overrides the numbered theme, which was last set to 9.
        pref.setNightModeState(true);
        pref.setThemeWithToolBar(context);
        assertEquals(R.style.DarkGalleryTheme, applied[0]);
        pref.setThemeWithoutToolBar(context);
        assertEquals(R.style.DarkGalleryTheme_NoActionBar, applied[0]);
    }

    /** A media store that cannot be read: every query gives a null cursor. */
    public static class NullMediaStore extends MediaStoreStub {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }
    }

    @Test
    public void nullCursorGivesTheNameAndEmptyLists() {
        // Registers the null-cursor provider for "media" in place of MediaStoreStub;
        // TestSupport.setUp is not called here.
        Robolectric.setupContentProvider(NullMediaStore.class, "media");
        // With a null cursor, getCount returns the folder name itself instead of a count.
        assertEquals("Movies", Function.getCount(RuntimeEnvironment.getApplication(), "Movies"));
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(RuntimeEnvironment.getApplication());
        assertTrue(utility.fetchAllVideos().isEmpty() && utility.fetchAllFolders().isEmpty());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void functionHelpers() throws Exception {
        TestSupport.setUp();
        TestSupport.video(TestSupport.folder("Movies"), "Movies", 1, "30000");
        TestSupport.video(TestSupport.folder("Movies"), "Movies", 2, "30000");
        // Two rows in bucket Movies give "2 Videos".
        assertEquals("2 Videos", Function.getCount(TestSupport.app, "Movies"));
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(Function.hasPermissions(TestSupport.app, Manifest.permission.READ_EXTERNAL_STORAGE));
        // Every listed permission must be granted; write storage was not, so the check fails.
        assertFalse(Function.hasPermissions(TestSupport.app, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The arguments fill album_name, path, timestamp, date and size in that order; a TreeMap
        // sorts the keys to give a fixed string.
        HashMap<String, String> row = Function.mappingInbox("a", "/p", "9", "3", "100");
        assertEquals("{album_name=a, date=3, path=/p, size=100, timestamp=9}", new java.util.TreeMap<>(row).toString());
        // The xxhdpi qualifier sets density 3, so 8 dp × 3 = 24 px.
        assertEquals(24f, Function.convertDpToPixel(8, TestSupport.app), 0.001);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityAnimation.rightToLeftAnimation(activity);
        assertEquals(R.anim.enter_animation_start, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.enter_animation_end, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        ActivityAnimation.leftToRightAnimation(activity);
        assertEquals(R.anim.exit_animation_start, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_animation_end, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void mapComparatorOrdersNumbersBothWays() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String time : new String[]{"1000", "999", "1001"}) {
            // The same value goes into path and timestamp, so the sorted order can be read back
            // from path.
            rows.add(Function.mappingInbox(null, time, time, null, null));
        }
        // Values compare as numbers: as plain strings "999" would sort above "1001", but
        // descending order here gives 1001, 1000, 999.
        Collections.sort(rows, new MapComparator("timestamp", "dsc"));
        assertEquals("1001 1000 999", rows.get(0).get("path") + " " + rows.get(1).get("path") + " " + rows.get(2).get("path"));
        Collections.sort(rows, new MapComparator("timestamp", "asc"));
        assertEquals("999 1000 1001", rows.get(0).get("path") + " " + rows.get(1).get("path") + " " + rows.get(2).get("path"));
    }

    @Test
    public void durationAndFileSizeTexts() {
        // 75000 ms is 1 minute 15 seconds; no hours field is shown.
        assertEquals("01:15", Util.getDurationString(75000, false));
        // 3725000 ms is 1 h 2 min 5 s, and the hours field appears.
        assertEquals("01:02:05", Util.getDurationString(3725000, false));
        // The true flag adds a leading minus; 3599999 ms truncates to 59 min 59 s.
        assertEquals("-59:59", Util.getDurationString(3599999, true));
        // Exactly 1024 stays in Bytes, so KB starts above 1024; 1536 / 1024 = 1.5.
        assertEquals("1024.0 Bytes", VideosGridView.formatFileSize(1024));
        assertEquals("1.5 KB", VideosGridView.formatFileSize(1536));
        // 1048577 is one byte over 1024², giving 1.0 MB.
        assertEquals("1.0 MB", VideosGridView.formatFileSize(1048577));
        assertEquals("2.0 GB", VideosGridView.formatFileSize(2147483648L));
        // 3298534883328 = 3 × 1024⁴, giving 3.0 TB.
        assertEquals("3.0 TB", VideosGridView.formatFileSize(3298534883328L));
    }
}
