/**
 * Rescans through the browser's controller, saves list state with RecordPrefs.saveListState(0L),
 * sets the stack top to 1, refreshes the browser and finally sets isScanDone.
 */
final class RescanTask implements Runnable {
    private final MusicBrowser owner;

    RescanTask(MusicBrowser owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.setLevel(1);
        MusicBrowser.getController(this.owner).rescan();
        RecordPrefs.saveListState(0L);
        MusicBrowser.setStackTop(this.owner, 1);
        this.owner.refresh();
        GlobalState.isScanDone = true;
    }
}
