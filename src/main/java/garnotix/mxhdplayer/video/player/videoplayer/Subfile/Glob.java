/*
 * Holds static values shared across the app: a position index, a click flag, an app id, link and
 * name strings, and a list of string maps. All fields are mutable, so each holds whatever a caller
 * last assigned.
 */
package garnotix.mxhdplayer.video.player.videoplayer.Subfile;

import java.util.ArrayList;
import java.util.HashMap;

public class Glob {


    public static int position=0;
    public static boolean floating_click = false;

    public static int appID = 1634;
    public static String GCM_link = "http://backend.example/service/storeGCM/sample_vendor";
    public static String privacy_link = "https://privacy-policy.example";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Sample+Dev+Team";
    public static String app_link = "https://play.google.com/store/apps/details?id=garnotix.mxhdplayer.video.player.videoplayer";
    public static String app_name = "SAX Video Player";


    /**
     * Stays null until some caller assigns a list.
     */
    public static ArrayList<HashMap<String, String>> get_all_list;


}
