final class FileScanTask implements Runnable {
	private final String fileName;
	private final NewPlaylistListener owner;
	
	FileScanTask(NewPlaylistListener owner,String fileName) {
		this.owner = owner;
		this.fileName = fileName;
	}
	
	public final void run() {
		AppUtils.getLyricPaths(NewPlaylistListener.getPlaylist(owner));
		if(NewPlaylistListener.getPlaylist(owner).renameFile(fileName)) {
			for(int i = 0,j = GlobalState.searchTerms.length;i < j;i++) {
				FileHandle fileHandle = new FileHandle(GlobalState.searchTerms[i]);
				if(fileHandle.open()) {
					fileHandle.rename(fileName);
				}
				fileHandle.close();
			}
			
			MainCanvas.getLibraryView(NewPlaylistListener.getScreen(owner)).refresh();
			MainCanvas.getEngine(NewPlaylistListener.getScreen(owner)).saveAll();
			
			GlobalState.taskState = 0;
		} else {
			GlobalState.songList.addEntry(3);
			GlobalState.taskState = 0;
		}
	}
}
