/**
 * Runs a folder scan for the music browser: it sets the browser level to 1, copies songCount and
 * ringtoneCount into their before-scan fields, and scans GlobalState.chosenFolder through the
 * controller. If the folder browser's title equals uiStrings[3], lyric rendering and singer image
 * loading are stopped and reset first and the scan uses mode 0; otherwise it uses mode 1.
 * Afterwards the stack top is set to 1 and the browser refreshed.
 */
final class FolderScanTask implements Runnable {
    private final MusicBrowser owner;

    FolderScanTask(MusicBrowser owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.setLevel(1);
        if (GlobalState.chosenFolder != null) {
            GlobalState.songCountBeforeScan = GlobalState.songCount;
            GlobalState.ringtoneCountBeforeScan = GlobalState.ringtoneCount;
            if (MusicBrowser.getFolderBrowser(this.owner).getCurrentTitle().equals(GlobalState.uiStrings[3])) {
                GlobalState.lyricRenderer.release();
                GlobalState.lyricRenderer.onTimeout();
                GlobalState.singerImageLoader.cancel();
                GlobalState.singerImageLoader.closeConnection();
                GlobalState.lyricRenderer.setEnabled(false);

                GlobalState.singerImageLoader.resetState(true);
                MusicBrowser.getController(this.owner).scanDirectory(GlobalState.chosenFolder, 0);
            } else {
                MusicBrowser.getController(this.owner).scanDirectory(GlobalState.chosenFolder, 1);
            }
            MusicBrowser.setStackTop(this.owner, 1);
            this.owner.refresh();
        }
        // Set on every run, including one where chosenFolder was null and nothing was scanned.
        GlobalState.isScanDone = true;
    }
}
