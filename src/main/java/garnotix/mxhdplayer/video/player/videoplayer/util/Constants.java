/*
 * Static, mutable fields shared across the whole process.
 */
package garnotix.mxhdplayer.video.player.videoplayer.util;

public final class Constants {

    public static Boolean next_bool=false,previous_bool=false;

    public static String Folder_name;

}
