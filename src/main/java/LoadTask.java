final class LoadTask implements Runnable {
    private final String songName;
    private final MusicBrowser owner;

    LoadTask(MusicBrowser owner, String songName) {
        this.owner = owner;
        this.songName = songName;
    }

    public final void run() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.songName).append(GlobalState.uiStrings[2]).toString();
        MusicBrowser.getController(this.owner).savePlaylist(this.songName);
        GlobalState.taskState = 0;
    }
}
