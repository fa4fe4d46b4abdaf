package garnotix.mxhdplayer.video.player.videoplayer.player.utility;

import java.util.Locale;

public final class Util {

    private Util() {
    }

    /**
     * "mm:ss" under an hour, "hh:mm:ss" from an hour on, with "-" in front when negative is true.
     */
    public static String getDurationString(long millis, boolean negative) {
        // 3,725,000 ms is 1 h, 2 min, 5 s, giving "01:02:05"; 65,000 ms gives "01:05". Hours above
        // 99 print with more digits.
        long hours = millis / 3600000;
        long minutes = millis / 60000 % 60;
        long seconds = millis / 1000 % 60;
        String text = hours > 0
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
        return negative ? "-" + text : text;
    }
}
