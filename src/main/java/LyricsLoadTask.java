/**
 * Resets the shared lyric renderer, builds a Song from the request's song path and its edited
 * title and artist fields, and asks the renderer to fetch lyrics using the engine's duration and
 * the configured format.
 */
final class LyricsLoadTask implements Runnable {
	private final SearchRequest request;
	
	LyricsLoadTask(SearchRequest request) {
		this.request = request;
	}
	
	public final void run() {
		GlobalState.lyricRenderer.reset();
		
		Song song = new Song();
		song.setPath(SearchRequest.getSong(request).getPath());
		song.setTitle(SearchRequest.getNameField(request).getString());
		song.setArtist(SearchRequest.getArtistField(request).getString());
		GlobalState.lyricRenderer.fetchLyric(song,MainCanvas.getEngine(SearchRequest.getCanvas(request)).getDuration(),GlobalState.lyricFormat,3);
	}
}
