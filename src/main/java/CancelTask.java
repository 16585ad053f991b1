final class CancelTask implements Runnable {
    private final PlaylistView _list;
    CancelTask(PlaylistView list) {
        _list = list;
    }
    public final void run() {
        PlaylistView.getController(_list).savePlaylist((String) null);
        AppState.taskState = 0;
    }
}
