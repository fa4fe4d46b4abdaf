/*
 * Plays one video full screen and lets the user move playback elsewhere. onCreate wires up the
 * VideoView and then picks a start from the intent. It either resumes a file at a given position
 * or starts a grid launch, whose list drives the controller's next and previous buttons through
 * playAt. Every play call records the current path. The audio and popup buttons pass that path and
 * the current position on, then finish the activity. The prepared listener stores the video's
 * size, which sets the popup's dimensions.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Actvity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.service.FloatingVideoView;
import garnotix.mxhdplayer.video.player.videoplayer.service.NotificationService;
import garnotix.mxhdplayer.video.player.videoplayer.util.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen player. Opened from the grid with "path", "position" and "pathList", it offers next
 * and previous; opened with "AudioPath" and "duration", it resumes that file at that position. It
 * hands playback on to NotificationService (audio) or FloatingVideoView (popup).
 */
public class VideoSaxPlayer extends AppCompatActivity {
    private VideoView videoView;
    private ArrayList<HashMap<String, String>> pathList;
    /**
     * Index into pathList of the video now playing; only playAt changes it, so it stays inside the
     * list.
     */
    private int position;
    /**
     * Set by play; this is the path that the audio and popup buttons hand on.
     */
    private String path;
    /**
     * Zero until the player has prepared, so a popup requested before then gets a zero size and
     * is1080p false.
     */
    private int videoWidth, videoHeight;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        new SharedPref(this).setThemeWithoutToolBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_sax_player);
        videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The size is known only once the media set by setVideoPath is prepared, so it is recorded
        // here and not read right away.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("AudioPath")) {
            play(intent.getStringExtra("AudioPath"));
            // Seeks just after starting; without a "duration" extra, the default of 0 plays from
            // the beginning.
            videoView.seekTo(intent.getIntExtra("duration", 0));
        } else {
            pathList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pathList");
            position = intent.getIntExtra("position", 0);
            play(intent.getStringExtra("path"));
            // Listeners are set only when there is a list; without them, the MediaController keeps
            // its next and previous buttons hidden.
            if (pathList != null) {
                // The first listener is next and the second is previous. Each moves one step, and
                // playAt drops steps past either end. For example, from position 1 of two entries,
                // next asks for index 2, which is ignored.
                mediaController.setPrevNextListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAt(position + 1);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAt(position - 1);
                    }
                });
            }
        }

        findViewById(R.id.audio_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent audio = new Intent(VideoSaxPlayer.this, NotificationService.class);
                // Passes the path and the video view's position in milliseconds so that playback
                // can carry on as audio.
                audio.setAction("action.startforeground");
                audio.putExtra("audioPath", path);
                audio.putExtra("Duration", videoView.getCurrentPosition());
                startService(audio);
                finish();
            }
        });

        findViewById(R.id.popup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23, drawing over other apps needs the user's grant. Without it, the
                // settings screen for this package opens and the player stays open, so the user
                // can tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(VideoSaxPlayer.this)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                    return;
                }
                // The popup starts at the video's own size, scaled down to the screen width.
                float width = videoWidth, height = videoHeight;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: a 3840x2160 video on a screen 1080 pixels wide gives height
                // 2160*1080/3840 = 607.5 and width 1080. Videos no wider than the screen keep
                // their own size.
                if (width > screenWidth) {
                    height = height * screenWidth / width;
                    width = screenWidth;
                }
                Intent popup = new Intent(VideoSaxPlayer.this, FloatingVideoView.class);
                popup.putExtra("audioPath", path);
                popup.putExtra("Duration", videoView.getCurrentPosition());
                popup.putExtra("Width", width);
                popup.putExtra("Height", height);
                // Uses the unscaled height, so a 2160-line video counts as 1080p even though its
                // popup is smaller.
                popup.putExtra("is1080p", videoHeight >= 1080);
                startService(popup);
                finish();
            }
        });
    }

    /**
     * Every switch of video goes through here, so path stays in step with what the view is
     * playing.
     */
    private void play(String videoPath) {
        path = videoPath;
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * Plays the list entry at index; outside the list nothing changes.
     */
    private void playAt(int index) {
        // pathList is non-null here, because the buttons that call this are set up only when a
        // list came in.
        if (index >= 0 && index < pathList.size()) {
            position = index;
            play(pathList.get(index).get("path"));
        }
    }
}
