package garnotix.mxhdplayer.video.player.videoplayer.models;

/**
 * A video file of the media store with the bucket it belongs to.
 */
public class Video {
    private final String path;
    private final String bucketName;

    /**
     * path holds the media store's DATA column; either value may be null where the store row has
     * none.
     */
    public Video(String path, String bucketName) {
        this.path = path;
        this.bucketName = bucketName;
    }

    public String getPath() {
        return path;
    }

    public String getBucketName() {
        return bucketName;
    }
}
