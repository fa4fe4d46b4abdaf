/*
 * Callback that reports a download's outcome: the saved file, or the exception.
 */
package garnotix.mxhdplayer.video.player.videoplayer.player.subtitle;

import java.io.File;

interface DownloadCallback {
    void onDownload(File file);

    void onFail(Exception e);
}
