package garnotix.mxhdplayer.video.player.videoplayer.util;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders rows by the value under one key: numerically when both values are numbers, otherwise as
 * text. Order "dsc" sorts descending, anything else ascending.
 */
public class MapComparator implements Comparator<HashMap<String, String>> {
    private final String key;
    private final String order;

    public MapComparator(String key, String order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        String firstValue = first.get(key);
        String secondValue = second.get(key);
        int result;
        try {
            // Numeric order applies only when both values parse as long. Numerically "9" sorts
            // before "10"; as text "10" sorts before "9".
            result = Long.compare(Long.parseLong(firstValue), Long.parseLong(secondValue));
        } catch (NumberFormatException e) {
            // Both rows need a value under key; a missing one ends in a NullPointerException here.
            result = firstValue.compareTo(secondValue);
        }
        return order.equals("dsc") ? -result : result;
    }
}
