/**
 * Runnable that has the browser's controller save the playlist under the given name, then sets
 * GlobalState.taskState back to 0.
 */
final class SavePlaylistTask implements Runnable {
    private final String playlistName;
    private final MusicBrowser owner;

    SavePlaylistTask(MusicBrowser owner, String playlistName) {
        this.owner = owner;
        this.playlistName = playlistName;
    }

    public final void run() {
        MusicBrowser.getController(this.owner).savePlaylist(this.playlistName);
        GlobalState.taskState = 0;
    }
}
