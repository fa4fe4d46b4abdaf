/*
 * Robolectric tests for the full-screen player. They check how each kind of intent starts
 * playback, how next and previous behave at the ends of the list, and the hand-offs to
 * NotificationService and FloatingVideoView with their extras. ShadowVideoView exposes the path
 * and state the view was given. The MediaController's buttons are reached through the framework's
 * own view ids.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import static garnotix.mxhdplayer.video.player.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.TestSupport;
import garnotix.mxhdplayer.video.player.videoplayer.service.FloatingVideoView;
import garnotix.mxhdplayer.video.player.videoplayer.service.NotificationService;
import garnotix.mxhdplayer.video.player.videoplayer.util.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoSaxPlayerTest {
    /**
     * The activity built by the most recent start call; button and the tests read it.
     */
    private VideoSaxPlayer player;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * Builds the player through its full lifecycle with the given intent and returns its video
     * view; each call replaces player.
     */
    private VideoView start(Intent intent) {
        player = Robolectric.buildActivity(VideoSaxPlayer.class, intent).setup().get();
        return player.findViewById(R.id.video_view);
    }

    /**
     * Builds the intent a grid launch would send: the path at position, that position, and a list
     * with one row per path. For example, fromGrid(1, a, b) plays b with the list [a, b].
     */
    private static Intent fromGrid(int position, String... paths) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String path : paths) {
            list.add(Function.mappingInbox(null, path, "1", null, "30000"));
        }
        return new Intent().putExtra("path", paths[position]).putExtra("position", position).putExtra("pathList", list);
    }

    @Test
    public void playsPathOrResumesAudioPathAtDuration() {
        ShadowVideoView video = shadowOf(start(fromGrid(0, "/v/a.mp4")));
        // A grid launch sets the path and starts playback at once.
        assertEquals("/v/a.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        VideoView resumed = start(new Intent().putExtra("AudioPath", "/v/b.mp4").putExtra("duration", 5000));
        assertEquals("/v/b.mp4", shadowOf(resumed).getVideoPath());
        // The AudioPath branch seeks to "duration", 5000 ms here, and falls back to 0 when that
        // extra is absent.
        assertEquals(5000, resumed.getCurrentPosition());
        assertEquals(0, start(new Intent().putExtra("AudioPath", "/v/b.mp4")).getCurrentPosition());
        // The last player built got no list, so its next button stays hidden.
        assertEquals(View.GONE, button("next").getVisibility());
    }

    /**
     * mMediaController is a private VideoView field, so it is read by reflection. setAnchorView
     * makes the controller build its own views, after which its next and prev buttons can be found
     * by their android package ids.
     */
    private View button(String name) {
        VideoView view = player.findViewById(R.id.video_view);
        MediaController controller = ReflectionHelpers.getField(view, "mMediaController");
        controller.setAnchorView(view);
        return controller.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    private void press(String name) {
        button(name).performClick();
    }

    @Test
    public void nextAndPreviousFollowTheListAndStopAtItsEnds() {
        // Trace from position 1 of two: next asks for index 2 and is ignored, prev goes to 0, prev
        // again asks for -1 and is ignored, and next returns to 1.
        ShadowVideoView video = shadowOf(start(fromGrid(1, "/v/a.mp4", "/v/b.mp4")));
        press("next");
        assertEquals("/v/b.mp4", video.getVideoPath());
        press("prev");
        assertEquals("/v/a.mp4", video.getVideoPath());
        press("prev");
        assertEquals("/v/a.mp4", video.getVideoPath());
        press("next");
        assertEquals("/v/b.mp4", video.getVideoPath());
    }

    @Test
    public void audioHandsPlaybackToNotificationService() {
        // Seeking to 7000 ms before the tap checks that the current position goes out as
        // "Duration", rather than a start value.
        start(fromGrid(0, "/v/a.mp4")).seekTo(7000);
        player.findViewById(R.id.audio_btn).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("action.startforeground", service.getAction());
        assertEquals("/v/a.mp4", service.getStringExtra("audioPath"));
        assertEquals(7000, service.getIntExtra("Duration", -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void popupAsksOverlayPermissionThenStartsScaledPopup() {
        VideoView video = start(fromGrid(0, "/v/a.mp4"));
        // Robolectric reports no overlay permission at first. The first tap therefore only opens
        // the permission settings for this package, and the player stays open.
        player.findViewById(R.id.popup_btn).performClick();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(player.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // The listener is handed a prepared player of 3840x2160 directly, since nothing is really
        // decoded.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 3840;
            }

            @Override
            public int getVideoHeight() {
                return 2160;
            }
        });
        video.seekTo(3000);
        player.findViewById(R.id.popup_btn).performClick();
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(FloatingVideoView.class.getName(), popup.getComponent().getClassName());
        // The video is wider than the test screen, so its width is cut to the screen width and its
        // height keeps the 16:9 ratio: 2160 * screen / 3840 = screen * 9 / 16.
        float screen = player.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screen, popup.getFloatExtra("Width", 0), 0.01);
        assertEquals(screen * 9 / 16, popup.getFloatExtra("Height", 0), 0.01);
        // is1080p comes from the unscaled height of 2160, not from the scaled popup height.
        assertTrue(popup.getBooleanExtra("is1080p", false));
        assertEquals(3000, popup.getIntExtra("Duration", -1));
        assertTrue(player.isFinishing());
    }
}
