/*
 * Plays a local video file in a small draggable window drawn over other apps, run as a started
 * service. Each start command reads the path, resume position and video size from the intent,
 * replaces any window and player left by an earlier start, inflates the overlay and waits for its
 * surface. surfaceCreated builds the MediaPlayer, onPrepared posts a delayed start, and that start
 * seeks, plays, shows the controls and requests audio focus. Two main-thread handlers share the
 * timing: one refreshes the elapsed time each second, the other runs the delayed start, the
 * two-second auto-hide of the controls and the seek labels. The window scale is stored in default
 * shared preferences, kept between 0.6 and 1.0, and decides which controls may show.
 */
package garnotix.mxhdplayer.video.player.videoplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garnotix.mxhdplayer.video.player.videoplayer.Actvity.VideoSaxPlayer;
import garnotix.mxhdplayer.video.player.videoplayer.R;
import garnotix.mxhdplayer.video.player.videoplayer.player.utility.Util;

import java.io.File;

/**
 * Implements the focus, prepared and surface callbacks itself, so it passes this to the audio
 * manager, the player and the surface holder.
 */
public class FloatingVideoView extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Non-null once a window has been added, which tells onStartCommand that an earlier window and
     * player must be torn down first.
     */
    public View mFloatingView;

    public MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    public ImageButton repeat, backward, forward, minusBtn, plusBtn;
    /**
     * scaleFactor multiplies the video size from the intent and stays between 0.6 and 1.0;
     * videoWidth and videoHeight are the unscaled window size in pixels.
     */
    public float scaleFactor, videoWidth, videoHeight;
    public Runnable toggleRunnable, textRunnable;
    private Runnable mediaRunnable;

    /**
     * Milliseconds: read from the intent as the resume point, used by seekTo, and refreshed from
     * getCurrentPosition before going full screen.
     */
    public int position;
    public String videoPath;
    public TextView duration, forwardText, backText, progress;

    public SharedPreferences prefs;
    private ImageButton closeButton, fullScreen;
    public Button playButton;
    public WindowManager mWindowManager;
    /**
     * Kept so that onDestroy can send the stop action through the same intent.
     */
    private Intent dummyNotif;

    public AudioManager mAudioManager;

    /**
     * Picks the longer delay between prepare and start in onPrepared.
     */
    private boolean is1080pVideo = false;
    public RelativeLayout mRelativeLayout;
    /**
     * Tracks whether the controls are visible, so a tap knows whether to show or hide them.
     */
    public boolean isControlShown = false;
    /**
     * True only while playback is paused by an audio focus loss; a focus gain resumes playback
     * only in that case.
     */
    private boolean isInterrupted = false;

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        // Sends the start action to DummyNotification; onDestroy sends the matching stop action.
        dummyNotif = new Intent(FloatingVideoView.this, DummyNotification.class);
        dummyNotif.setAction("action.floatstartforeground");
        startService(dummyNotif);

        // The receiver pauses playback when audio output becomes noisy.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(receiver, intentFilter);
        videoPath = (String) intent.getExtras().get("audioPath");
        // Missing extras give position 0 and a zero width and height, which yields a zero-size
        // window.
        position = intent.getIntExtra("Duration", 0);
        videoWidth = intent.getFloatExtra("Width", 0);
        videoHeight = intent.getFloatExtra("Height", 0);
        is1080pVideo = intent.getBooleanExtra("is1080p", false);

        // Overlay type is TYPE_PHONE below Android O and TYPE_APPLICATION_OVERLAY from O on; not
        // focusable so key input stays with the app underneath, and the screen stays on while the
        // window exists.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        );
        // Top-left gravity makes x and y plain offsets from the screen corner, which the drag
        // handler adds its raw deltas to.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 100;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // On a repeat start the old player is stopped and released, both handlers are cleared and
        // the old view is removed, so only one window and one player exist at a time.
        if (mFloatingView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Focus is held only once the first video's delayed start has run.
            if (mAudioManager != null) mAudioManager.abandonAudioFocus(this);
            timerHandler.removeCallbacks(updater);
            toggleHandler.removeCallbacksAndMessages(null);
            mWindowManager.removeView(mFloatingView);
        } else {
            // Preferences are loaded on the first start only and reused by later starts.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_video_view, null);
        // Scale defaults to 1 on first use; for example a 640 x 360 video at 0.8 gives a 512 x 288
        // window.
        scaleFactor = prefs.getFloat("ScaleFact", 1);
        mRelativeLayout = mFloatingView.findViewById(R.id.relative_lyt);
        mRelativeLayout.getLayoutParams().width = Math.round(videoWidth * scaleFactor);
        mRelativeLayout.getLayoutParams().height = Math.round(videoHeight * scaleFactor);

        SurfaceView surfaceView = mFloatingView.findViewById(R.id.surf_view);
        // The surface is created only after the window is attached, and surfaceCreated then builds
        // the player.
        mWindowManager.addView(mFloatingView, layoutParams);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        closeButton = mFloatingView.findViewById(R.id.close_btn);
        playButton = mFloatingView.findViewById(R.id.play_btn);
        fullScreen = mFloatingView.findViewById(R.id.full_view);
        plusBtn = mFloatingView.findViewById(R.id.plus);
        minusBtn = mFloatingView.findViewById(R.id.minus);
        forward = mFloatingView.findViewById(R.id.forward);
        repeat = mFloatingView.findViewById(R.id.repeat);
        backward = mFloatingView.findViewById(R.id.backward);
        forwardText = mFloatingView.findViewById(R.id.forward_text);
        backText = mFloatingView.findViewById(R.id.back_text);
        duration = mFloatingView.findViewById(R.id.duration);
        progress = mFloatingView.findViewById(R.id.progress);

        // Exact float comparisons hold because every stored scale passes through the tenth
        // rounding or a clamp, giving exactly 0.6f or 1f at the ends.
        if (scaleFactor == 0.6f) minusBtn.setVisibility(View.GONE);
        if (scaleFactor == 1) plusBtn.setVisibility(View.GONE);

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scale moves in steps of 0.1, rounded to tenths so that each step lands on the
                // same float from either side; the check uses >= and then clamps to 1f.
                scaleFactor = Math.round((scaleFactor + 0.1f) * 10) / 10f;
                // For example 0.9 plus 0.1 rounds to 1.0 and is clamped to exactly 1f, the only
                // scale at which the seek and repeat buttons appear.
                if (scaleFactor >= 1) {
                    plusBtn.setVisibility(View.GONE);
                    forward.setVisibility(View.VISIBLE);
                    backward.setVisibility(View.VISIBLE);
                    repeat.setVisibility(View.VISIBLE);
                    scaleFactor = 1f;
                } else {
                    minusBtn.setVisibility(View.VISIBLE);
                }
                // The time labels need a scale of at least 0.7.
                if (scaleFactor >= 0.7f) {
                    duration.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                }
                // Saved on each step so the next start opens at the same scale.
                prefs.edit().putFloat("ScaleFact", scaleFactor).apply();
                mRelativeLayout.getLayoutParams().width = Math.round(videoWidth * scaleFactor);
                mRelativeLayout.getLayoutParams().height = Math.round(videoHeight * scaleFactor);
                // updateViewLayout applies the new size to the already attached window.
                mWindowManager.updateViewLayout(mFloatingView, layoutParams);
                // Clearing the handler and reposting restarts the two-second auto-hide countdown;
                // each control does the same.
                toggleHandler.removeCallbacksAndMessages(null);
                toggleHandler.postDelayed(toggleRunnable, 2000);
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example 0.7 minus 0.1 rounds to 6 tenths, hits the clamp at 0.6f, hides the
                // minus button and then the time labels.
                scaleFactor = Math.round((scaleFactor - 0.1f) * 10) / 10f;
                if (scaleFactor <= 0.6f) {
                    minusBtn.setVisibility(View.GONE);
                    scaleFactor = 0.6f;
                } else {
                    plusBtn.setVisibility(View.VISIBLE);
                }

                if (scaleFactor == 0.6f) {
                    duration.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }

                prefs.edit().putFloat("ScaleFact", scaleFactor).apply();

                // Seek and repeat fit only at scale 1, and any step down leaves 1.
                backward.setVisibility(View.GONE);
                forward.setVisibility(View.GONE);
                repeat.setVisibility(View.GONE);

                mRelativeLayout.getLayoutParams().width = Math.round(videoWidth * scaleFactor);
                mRelativeLayout.getLayoutParams().height = Math.round(videoHeight * scaleFactor);
                mWindowManager.updateViewLayout(mFloatingView, layoutParams);
                toggleHandler.removeCallbacksAndMessages(null);
                toggleHandler.postDelayed(toggleRunnable, 2000);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf leads to onDestroy, which releases the player and removes the window.
                stopSelf();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.play_btn) {
                    // The user's own play or pause ends any pause that a focus loss made.
                    isInterrupted = false;
                    if (mediaPlayer.isPlaying()) {
                        pauseVideo();
                    } else {
                        playVideo();
                    }
                    toggleHandler.removeCallbacksAndMessages(null);
                    toggleHandler.postDelayed(toggleRunnable, 2000);
                }
            }
        });

        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current position is handed over so the full-screen player resumes there;
                // NEW_TASK is required to start an activity from a service context, and the popup
                // then stops itself.
                position = mediaPlayer.getCurrentPosition();
                Intent intent = new Intent(FloatingVideoView.this, VideoSaxPlayer.class);
                intent.putExtra("AudioPath", videoPath);
                intent.putExtra("duration", position);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                stopSelf();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 10 seconds ahead; the label is posted after the clear so it survives and
                // hides after one second.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
                toggleHandler.removeCallbacksAndMessages(null);
                toggleHandler.postDelayed(toggleRunnable, 2000);
                backText.setVisibility(View.GONE);
                forwardText.setVisibility(View.VISIBLE);
                toggleHandler.postDelayed(textRunnable, 1000);
            }
        });

        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 10 seconds back, with the same label timing as forward.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
                toggleHandler.removeCallbacksAndMessages(null);
                toggleHandler.postDelayed(toggleRunnable, 2000);
                forwardText.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);
                toggleHandler.postDelayed(textRunnable, 1000);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHandler.removeCallbacksAndMessages(null);
                toggleHandler.postDelayed(toggleRunnable, 2000);
                // The completion listener checks looping, so a looping video never shows the
                // end-of-play controls.
                if (mediaPlayer.isLooping()) {
                    Toast.makeText(FloatingVideoView.this, "Repeat OFF", Toast.LENGTH_LONG).show();
                    mediaPlayer.setLooping(false);
                    repeat.setImageResource(R.drawable.float_repeat_off);
                } else {
                    Toast.makeText(FloatingVideoView.this, "Repeat ON", Toast.LENGTH_LONG).show();
                    mediaPlayer.setLooping(true);
                    repeat.setImageResource(R.drawable.float_repeat_on);
                }
            }
        });

        // Handles both dragging the window and tapping it, telling them apart by how far the
        // finger travelled.
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the start positions of window and finger, so each move sets an
                        // absolute offset instead of adding up small deltas.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A small movement is handled as a tap that toggles the controls
                        int xDiff = (int) (event.getRawX() - initialTouchX);
                        int yDiff = (int) (event.getRawY() - initialTouchY);
                        // Under 10 pixels on both axes counts as a tap.
                        if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10) {
                            if (isControlShown) {
                                hideControls();
                            } else {
                                showControls();
                            }
                            toggleHandler.removeCallbacksAndMessages(null);
                            toggleHandler.postDelayed(toggleRunnable, 2000);
                            isControlShown = !isControlShown;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // For example a window at (0,100), a finger down at (200,300) and moved to
                        // (250,340) puts the window at (50,140).
                        layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        hideControls();
                        mWindowManager.updateViewLayout(mFloatingView, layoutParams);
                        return true;
                }
                return false;
            }
        });

        toggleRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared along with the hide so that the next tap shows the controls
                // again.
                isControlShown = false;
                hideControls();
            }
        };

        textRunnable = new Runnable() {
            @Override
            public void run() {
                forwardText.setVisibility(View.GONE);
                backText.setVisibility(View.GONE);
            }
        };

        // Runs once after the prepare delay and does the actual start of playback.
        mediaRunnable = new Runnable() {
            @Override
            public void run() {
                // Seeks to the resume position before starting so playback does not begin from
                // zero first.
                mediaPlayer.seekTo(position);
                mediaPlayer.start();
                // The total length is written once; the updater writes the elapsed time into the
                // separate progress label.
                duration.setText(Util.getDurationString(mediaPlayer.getDuration(), false) + "  /  ");
                isControlShown = true;
                showControls();
                // Starts the once-a-second elapsed time refresh.
                timerHandler.post(updater);
                toggleHandler.removeCallbacksAndMessages(null);
                toggleHandler.postDelayed(toggleRunnable, 2000);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (!mp.isLooping()) {
                            playButton.setBackgroundResource(R.drawable.svg_float_play);
                            isControlShown = true;
                            showControls();
                        }
                    }
                });

                // Focus is requested only here, so focus callbacks and the abandon calls depend on
                // this runnable having run.
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null)
                    mAudioManager.requestAudioFocus(FloatingVideoView.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        };

        return START_NOT_STICKY;
    }

    /**
     * Both handlers are created during construction on the main thread and so run their work on
     * the main looper with the views.
     */
    public final Handler timerHandler = new Handler();
    public final Handler toggleHandler = new Handler();

    /**
     * Reposts itself every 1000 ms until removed on a restart or in onDestroy.
     */
    public final Runnable updater = new Runnable() {
        @Override
        public void run() {
            progress.setText(Util.getDurationString(mediaPlayer.getCurrentPosition(), false));
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Visibility follows the scale: minus above 0.6, time labels from 0.7, plus below 1, seek and
     * repeat only at exactly 1.
     */
    public void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        fullScreen.setVisibility(View.VISIBLE);
        if (scaleFactor > 0.6f) minusBtn.setVisibility(View.VISIBLE);
        if (scaleFactor >= 0.7f) {
            duration.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
        }
        if (scaleFactor < 1) plusBtn.setVisibility(View.VISIBLE);
        if (scaleFactor == 1) {
            forward.setVisibility(View.VISIBLE);
            backward.setVisibility(View.VISIBLE);
            repeat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every control, including the seek labels that textRunnable would otherwise hide.
     */
    public void hideControls() {
        closeButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        fullScreen.setVisibility(View.GONE);
        plusBtn.setVisibility(View.GONE);
        minusBtn.setVisibility(View.GONE);
        forward.setVisibility(View.GONE);
        backward.setVisibility(View.GONE);
        repeat.setVisibility(View.GONE);
        duration.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        forwardText.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses only a playing video and leaves isInterrupted false, so a later focus gain
            // does not resume it.
            if (intent.getAction() != null && intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) && mediaPlayer != null && mediaPlayer.isPlaying()) {
                pauseVideo();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs once the surface exists, since the player needs the holder as its display.
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(videoPath)));
        // A missing or unplayable file gives no player, so the popup closes.
        if (mediaPlayer == null) {
            stopSelf();
            return;
        }
        // Uses the music stream, the same stream named in the focus request.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Waits 1000 ms before starting for 1080p video and 500 ms otherwise.
        if (is1080pVideo) {
            toggleHandler.postDelayed(mediaRunnable, 1000);
        } else {
            toggleHandler.postDelayed(mediaRunnable, 500);
        }
    }

    public void pauseVideo() {
        mediaPlayer.pause();
        // The button background shows the action a tap will take next, play while paused.
        playButton.setBackgroundResource(R.drawable.svg_float_play);
    }

    public void playVideo() {
        mediaPlayer.start();
        playButton.setBackgroundResource(R.drawable.svg_float_pause);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restores the full volume lowered by the duck case, then resumes only if a focus
                // loss caused the pause.
                mediaPlayer.setVolume(1.0f, 1.0f);
                if (!mediaPlayer.isPlaying() && isInterrupted) {
                    playVideo();
                    isInterrupted = false;
                }
                break;
            // Permanent and transient loss are handled alike: pause and mark the pause as
            // interrupted.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer.isPlaying()) {
                    pauseVideo();
                    isInterrupted = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) {
                    pauseVideo();
                    isInterrupted = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying()) {
                    // Ducks to 10 percent volume while playing instead of pausing.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // mAudioManager is null if the delayed start never ran; the exception is swallowed after
        // the stop action has already been sent.
        try {
            dummyNotif.setAction("action.floatstopforeground");
            startService(dummyNotif);
            mAudioManager.abandonAudioFocus(this);
        } catch (Exception ignored) {
        }
        // Handlers are cleared before the player is released so neither the updater nor the
        // delayed start touches a released player.
        timerHandler.removeCallbacks(updater);
        toggleHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removes the overlay window so nothing stays on screen after the service ends.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
        super.onDestroy();
    }
}
