/**
 * Runnable that saves a new playlist. If the listener holds a song, that song is first added to
 * the playlist at path. The playlist is then saved, followed by a second savePlaylist call with
 * null. Finally the library view is refreshed and GlobalState.taskState is set back to 0.
 */
final class NewPlaylistTask implements Runnable {
    private final PlaylistNameListener owner;
    private final String path;
    private final String name;

    NewPlaylistTask(PlaylistNameListener listener, String targetPath, String name) {
        this.owner = listener;
        this.path = targetPath;
        this.name = name;
    }

    @Override
    public final void run() {
        System.out.println("保存中...." + this.path);
        if (PlaylistNameListener.getSong(this.owner) != null) {
            MainCanvas.getEngine(PlaylistNameListener.getScreen(this.owner))
                    .addToPlaylist(PlaylistNameListener.getSong(this.owner), this.path);
        }
        MainCanvas.getEngine(PlaylistNameListener.getScreen(this.owner)).savePlaylist(this.path);
        MainCanvas.getEngine(PlaylistNameListener.getScreen(this.owner)).savePlaylist(null);
        MainCanvas.getLibraryView(PlaylistNameListener.getScreen(this.owner)).refresh();
        GlobalState.taskState = 0;
    }
}
