/*
 * Renames a playlist on a worker thread. When the engine accepts the new name, the songs read from
 * the old list are added under newPath, the remembered current list follows the rename, the list
 * is saved and the library view is refreshed. taskState goes back to 0 whether or not the rename
 * succeeds.
 */
import java.util.Vector;

final class ListUpdateTask implements Runnable {
	private final String newName;

	private final String newPath;

	private final PlaylistRenameListener owner;

	ListUpdateTask(PlaylistRenameListener owner, String newName, String newPath) {
		this.owner = owner;
		this.newName = newName;
		this.newPath = newPath;
	}

	public final void run() {
		// Read before renamePlaylist runs; the loop below adds these same entries under newPath.
		Vector songs = MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner))
				.getPlaylist(PlaylistRenameListener.getListPath(owner));

		if (MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner)).renamePlaylist(
				PlaylistRenameListener.getListPath(owner), newName)) {
			for (int i = 0; i < songs.size(); i++) {
				MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner))
						.addToPlaylist((Song) songs.elementAt(i), newPath);
			}
			System.out.println("o:"
					+ GlobalState.currentListName + " l:" + PlaylistRenameListener.getListPath(owner) + " n:"
					+ newPath);
			// Only a current list of type 2 with the old path is redirected, so a current list of
			// another type that shares the name is left as it was.
			if ((GlobalState.currentListName
					.equals(PlaylistRenameListener.getListPath(owner)))
					&& (GlobalState.currentListType == 2)) {
				GlobalState.currentListName = newPath;
			}
			MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner)).savePlaylist(
					newPath);
			MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner))
					.savePlaylist(null);
			MainCanvas.getLibraryView(PlaylistRenameListener.getCanvas(owner))
					.refresh();
		}
		GlobalState.taskState = 0;
	}
}
