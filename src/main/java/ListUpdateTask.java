import java.util.Vector;

final class ListUpdateTask implements Runnable {
	private final String oldName;

	private final String newName;

	private final PlaylistRenameListener owner;

	ListUpdateTask(PlaylistRenameListener owner, String oldName, String newName) {
		this.owner = owner;
		this.oldName = oldName;
		this.newName = newName;
	}

	public final void run() {
		Vector songs = MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner))
				.getPlaylist(PlaylistRenameListener.getFolder(owner));

		if (MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner)).renamePlaylist(
				PlaylistRenameListener.getFolder(owner), oldName)) {
			for (int i = 0; i < songs.size(); i++) {
				MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner))
						.addToPlaylist((Song) songs.elementAt(i), newName);
			}
			System.out.println("o:"
					+ GlobalState.lastError + " l:" + PlaylistRenameListener.getFolder(owner) + " n:"
					+ newName);
			if ((GlobalState.lastError
					.equals(PlaylistRenameListener.getFolder(owner)))
					&& (GlobalState.lineSpacing == 2)) {
				GlobalState.lastError = newName;
			}
			MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner)).savePlaylist(
					newName);
			MainCanvas.getEngine(PlaylistRenameListener.getCanvas(owner))
					.savePlaylist(null);
			MainCanvas.getLibraryView(PlaylistRenameListener.getCanvas(owner))
					.refresh();
		}
		GlobalState.taskState = 0;
	}
}
