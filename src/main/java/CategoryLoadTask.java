final class CategoryLoadTask implements Runnable {
	public final void run() {

		if (GlobalState.settingsStore == null) {
			GlobalState.settingsStore = new CategoryLoader();
		}

		GlobalState.settingsStore.init();
		GlobalState.taskState = 5;

		if (GlobalState.settingsStore.load(
				StatsReporter.buildWapDemoUrl(),
				GlobalState.volumeLevel)) {
			GlobalState.settingsStore.parse();
			GlobalState.taskState = 0;

			GlobalState.isPreview = true;
			KuGouPlayer.mainScreen.setScreen(5);
			return;
		}
		GlobalState.taskState = 0;
		GlobalState.songList.addEntry(9);
	}
}
