import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordPrefs {
	private static RmsFacade playerStore;
	private static RmsFacade stateStore;
	private static RmsFacade versionStore;
	private static RmsFacade updateStore;
	private static RmsFacade signStore;

	static {
		playerStore = new RmsFacade("kugou_player");
		stateStore = new RmsFacade("kugou_state");
		versionStore = new RmsFacade("kugou_version");
		updateStore = new RmsFacade("kugou_update");
		signStore = new RmsFacade("kugou_signcheck");
	}

	public static void checkVersion() {
		if (versionStore.ensureRecordSize(3)) {
			if (204 != versionStore.getInt(1)) {
				versionStore.setInt(1, 204);

				StatsReporter.saveUserRecords(204);
			}
		}
	}

	

	public static void saveSignCheck(boolean showNotice) {
		if (signStore.ensureRecordSize(2)) {
			signStore.setBoolean(1, showNotice);
		}
	}

	public static void loadSignCheck() {
		if (signStore.ensureRecordSize(2)) {
			try {
				if (signStore.store.getNumRecords() == 1) {
					GlobalState.isDragging = true;
				} else {
					GlobalState.isDragging = (signStore
							.getBoolean(1));
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
	}

	public static int[] loadUpdateDate() {
		int[] dates = new int[2];

		if (updateStore.ensureRecordSize(3)) {
			try {
				if (updateStore.store.getNumRecords() == 1) {
					return dates;
				}
				dates[0] = updateStore.getInt(1);
				dates[1] = updateStore.getInt(2);
				return dates;
			} catch (RecordStoreNotOpenException e) {
				return dates;
			}
		}
		return dates;
	}

	public static void saveUpdateDate(int month, int date) {
		if (updateStore.ensureRecordSize(3)) {
			updateStore.setInt(1, month);
			updateStore.setInt(2, date);
		}
	}

	public static void loadPlayerSettings() {
		if (playerStore.ensureRecordSize(13)) {
			try {
				if (playerStore.store.getNumRecords() == 1) {
					GlobalState.maxItems = 50;
					GlobalState.itemWidth = 1;
					GlobalState.viewStyle = 0;
					GlobalState.retryCount = 0;
					GlobalState.isStarted = true;
					GlobalState.bufferSize = 2;
					GlobalState.isRefreshing = false;
					GlobalState.lastKey = 0;
					GlobalState.volumeLevel = 0;
					GlobalState.currentRoot = "/";
					GlobalState.selectionFlags = new boolean[] { true,
							false, false, false, true, true, false,
							false, true, false, false, true, false, true,
							false, false, false };
					GlobalState.isInitialized = true;
					GlobalState.volumeStep = 7;
				} else {
					GlobalState.maxItems = playerStore
							.getInt(1);
					GlobalState.itemWidth = playerStore
							.getInt(2);
					GlobalState.viewStyle = playerStore.getInt(3);
					GlobalState.retryCount = playerStore
							.getInt(4);
					GlobalState.isStarted = playerStore
							.getBoolean(5);
					GlobalState.bufferSize = playerStore
							.getInt(6);

					GlobalState.isRefreshing = playerStore
							.getBoolean(7);
					GlobalState.lastKey =

					playerStore.getInt(8);

					GlobalState.volumeLevel = playerStore
							.getInt(9);
					char[] root;
					GlobalState.currentRoot = (root = playerStore
							.getChars(10)) == null ? "/" : new String(root);

					GlobalState.selectionFlags = new boolean[] {
							GlobalState.itemWidth == 1,
							GlobalState.itemWidth == 0,
							GlobalState.itemWidth == 2,
							GlobalState.itemWidth == 3,
							GlobalState.isStarted,
							GlobalState.bufferSize == 2,
							GlobalState.bufferSize == 0,
							GlobalState.bufferSize == 1,
							GlobalState.retryCount == 0,
							GlobalState.retryCount == 2,
							GlobalState.isRefreshing,
							GlobalState.volumeLevel == 0,
							GlobalState.volumeLevel == 1,
							GlobalState.lastKey == 0,
							GlobalState.lastKey == 1,
							GlobalState.lastKey == 2,
							GlobalState.isConnected };
					GlobalState.isInitialized = playerStore
							.getBoolean(11);
					GlobalState.volumeStep = playerStore
							.getInt(12);
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
	}

	public static void savePlayerSettings() {
		if (playerStore.ensureRecordSize(13)) {
			playerStore.setInt(1, GlobalState.maxItems);

			playerStore.setInt(2, GlobalState.itemWidth);
			playerStore.setInt(3, GlobalState.viewStyle);
			playerStore.setInt(4, GlobalState.retryCount);
			playerStore.setBoolean(5, GlobalState.isStarted);
			playerStore.setInt(6, GlobalState.bufferSize);
			playerStore.setBoolean(7, GlobalState.isRefreshing);
			playerStore.setInt(8, GlobalState.lastKey);
			playerStore.setInt(9, GlobalState.volumeLevel);
			playerStore.setChars(10,
					GlobalState.currentRoot.toCharArray());
			playerStore.setBoolean(11,
					GlobalState.isInitialized);
			playerStore.setInt(12, GlobalState.selectedId);
		}
	}

	public static void loadListState() {
		if (stateStore.ensureRecordSize(6)) {
			try {
				if (stateStore.store.getNumRecords() == 1) {
					GlobalState.fontHeight = 3;
					GlobalState.lineSpacing = -1;
					GlobalState.lastError = "";
					GlobalState.downloadPercent = (-1);
					GlobalState.startTime = -1L;
				} else {
					GlobalState.fontHeight = stateStore
							.getInt(1);
					GlobalState.lineSpacing = stateStore
							.getInt(2);

					char[] cs;
					GlobalState.lastError = ((cs = stateStore
							.getChars(3)) == null ? "" : new String(cs));
					GlobalState.downloadPercent = stateStore
							.getInt(4);
					GlobalState.startTime = stateStore
							.getLong(5);
				}
				System.out
						.println("-------------------lastList:" + GlobalState.lastError);
				System.out
						.println("-------------------lastIndex:" + GlobalState.downloadPercent);
				System.out
						.println("-------------------lastTime:" + GlobalState.startTime);
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveListState(long time) {
		if (stateStore.ensureRecordSize(6)) {
			stateStore.setInt(1, GlobalState.fontHeight);
			stateStore.setInt(2, GlobalState.lineSpacing);
			stateStore.setChars(3,
					GlobalState.lastError.toCharArray());
			stateStore.setInt(4, GlobalState.downloadPercent);
			stateStore.setLong(5, time);
		}
		System.out
				.println("-------------------saveList:" + GlobalState.lastError);
		System.out.println("-------------------saveIndex:"
				+ GlobalState.downloadPercent);
		System.out.println("-------------------saveTime:" + time);
	}
}
