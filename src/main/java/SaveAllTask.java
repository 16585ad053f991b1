/**
 * Saves the playlist through the browser's controller, passing null, and then resets
 * GlobalState.taskState to 0.
 */
final class SaveAllTask implements Runnable {
    private final MusicBrowser owner;

    SaveAllTask(MusicBrowser owner) {
        this.owner = owner;
    }

    public final void run() {
        MusicBrowser.getController(this.owner).savePlaylist(null);
        GlobalState.taskState = 0;
    }
}
