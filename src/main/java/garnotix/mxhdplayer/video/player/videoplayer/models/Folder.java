package garnotix.mxhdplayer.video.player.videoplayer.models;

/**
 * A directory that holds videos, named by its media store bucket display name.
 */
public class Folder {
    private final String name;
    private final String path;
    /**
     * Starts at 0. addVideo is package-private, so only this package raises the count.
     */
    private long totalVideos;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getTotalVideos() {
        return totalVideos;
    }

    void addVideo() {
        totalVideos++;
    }
}
