/**
 * Renames the listener's song file and, on success, renames every lyric candidate that opens,
 * refreshes the library view and saves through the engine. Lyric paths are computed before the
 * rename, so they reflect the old name. On failure, dialog entry 3 is queued. taskState goes back
 * to 0 either way.
 */
final class SongRenameTask implements Runnable {
	private final String fileName;
	private final SongRenameListener owner;
	
	SongRenameTask(SongRenameListener owner,String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}
	
	public final void run() {
		AppUtils.getLyricPaths(SongRenameListener.getSong(owner));
		if(SongRenameListener.getSong(owner).renameFile(fileName)) {
			for(int i = 0,j = GlobalState.lyricPaths.length;i < j;i++) {
				FileHandle fileHandle = new FileHandle(GlobalState.lyricPaths[i]);
				if(fileHandle.open()) {
					fileHandle.rename(fileName);
				}
				fileHandle.close();
			}
			
			MainCanvas.getLibraryView(SongRenameListener.getScreen(owner)).refresh();
			MainCanvas.getEngine(SongRenameListener.getScreen(owner)).saveAll();
			
			GlobalState.taskState = 0;
		} else {
			GlobalState.dialogQueue.addEntry(3);
			GlobalState.taskState = 0;
		}
	}
}
