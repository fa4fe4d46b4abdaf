/*
 * Static helpers that apply the app's enter or exit animation resources to an activity's pending
 * transition.
 */
package garnotix.mxhdplayer.video.player.videoplayer.util;

import android.app.Activity;

import garnotix.mxhdplayer.video.player.videoplayer.R;

public final class ActivityAnimation {

    private ActivityAnimation() {
        // This utility class is not publicly instantiable
    }


    /**
     * Call right after starting or finishing an activity so the transition applies to it.
     */
    public static void rightToLeftAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.enter_animation_start, R.anim.enter_animation_end);
    }

    public static void leftToRightAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.exit_animation_start, R.anim.exit_animation_end);
    }


}
