final class DeletePlaylistTask implements Runnable {
    private final String playlistName;
    private final MusicBrowser owner;

    DeletePlaylistTask(MusicBrowser owner, String playlistName) {
        this.owner = owner;
        this.playlistName = playlistName;
    }

    public final void run() {
        MusicBrowser.getController(this.owner).deletePlaylist(this.playlistName);
        MusicBrowser.getList(this.owner).removeItem(MusicBrowser.getList(this.owner).getSelectedIndex());
        MusicBrowser.getController(this.owner).savePlaylist(null);
        GlobalState.taskState = 0;
    }
}
