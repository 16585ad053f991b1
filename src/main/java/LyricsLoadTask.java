final class LyricsLoadTask implements Runnable {
	private final SearchRequest request;
	
	LyricsLoadTask(SearchRequest request) {
		this.request = request;
	}
	
	public final void run() {
		GlobalState.primaryStream.reset();
		
		Song song = new Song();
		song.setPath(SearchRequest.getPathField(request).getPath());
		song.setName(SearchRequest.getNameField(request).getString());
		song.setArtist(SearchRequest.getArtistField(request).getString());
		GlobalState.primaryStream.load(song,MainCanvas.getEngine(SearchRequest.getCanvas(request)).getNavPending(),GlobalState.bufferSize,3);
	}
}
