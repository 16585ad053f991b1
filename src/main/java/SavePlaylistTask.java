final class SavePlaylistTask implements Runnable {
    private final String playlistName;
    private final MusicBrowser owner;

    SavePlaylistTask(MusicBrowser owner, String playlistName) {
        this.owner = owner;
        this.playlistName = playlistName;
    }

    public final void run() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.playlistName).append(GlobalState.uiStrings[2]).toString();
        MusicBrowser.getController(this.owner).savePlaylist(this.playlistName);
        GlobalState.taskState = 0;
    }
}
