/**
 * Runs the catalog load off the UI thread. It creates the shared loader on first use and sets
 * taskState to 5 while fetching from StatsReporter's demo URL. On success it parses the data,
 * marks the portal loaded and shows screen 5; otherwise it queues dialog entry 9, and either way
 * it resets taskState to 0.
 */
final class CategoryLoadTask implements Runnable {
	public final void run() {

		if (GlobalState.portalCatalog == null) {
			GlobalState.portalCatalog = new CategoryLoader();
		}

		GlobalState.portalCatalog.init();
		GlobalState.taskState = 5;

		if (GlobalState.portalCatalog.load(
				StatsReporter.buildWapDemoUrl(),
				GlobalState.connectionMode)) {
			GlobalState.portalCatalog.parse();
			GlobalState.taskState = 0;

			GlobalState.isPortalLoaded = true;
			KuGouPlayer.mainScreen.setScreen(5);
			return;
		}
		GlobalState.taskState = 0;
		GlobalState.dialogQueue.addEntry(9);
	}
}
