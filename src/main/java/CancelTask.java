final class CancelTask implements Runnable {
    private final MusicBrowser _list;
    CancelTask(MusicBrowser list) {
        _list = list;
    }
    public final void run() {
        MusicBrowser.getController(_list).savePlaylist((String) null);
        GlobalState.taskState = 0;
    }
}
