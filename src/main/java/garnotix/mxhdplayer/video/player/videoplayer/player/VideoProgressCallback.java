/*
 * Callback that receives playback progress as a current value and a total.
 */
package garnotix.mxhdplayer.video.player.videoplayer.player;

interface VideoProgressCallback {
    void onVideoProgressUpdate(int current, int total);
}
