/*
 * Persists settings in five record stores through RmsFacade, each value in a fixed numbered slot.
 * Every load and save first calls ensureRecordSize and does nothing if that fails. A store
 * reporting exactly one record is treated as holding no saved values, so loaders fall back to
 * defaults. Loaders write straight into GlobalState fields and savers read from them, so the slot
 * numbers in each load/save pair must match.
 */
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

	/**
	 * Writes version 204 to slot 1 and rebuilds the user-info records only when the stored value
	 * differs, so that work runs once per version change.
	 */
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

	/**
	 * With no saved value isDragging defaults to true; otherwise it takes slot 1 as written by
	 * saveSignCheck.
	 */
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

	/**
	 * Returns {month, date} from slots 1 and 2, or {0, 0} when the store cannot be prepared, holds
	 * nothing yet or is not open; startUpdate compares these with today.
	 */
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
					GlobalState.volume = 50;
					GlobalState.playMode = 1;
					GlobalState.lyricAlignMode = 0;
					GlobalState.backgroundMode = 0;
					GlobalState.isNetworkAllowed = true;
					GlobalState.lyricFormat = 2;
					GlobalState.isAutoPlayOn = false;
					GlobalState.backlightMode = 0;
					GlobalState.connectionMode = 0;
					GlobalState.lyricFolder = "/";
					// Matches the defaults set just above: index 0 is playMode 1, 4 is network
					// allowed, 5 is lyricFormat 2, 8 is backgroundMode 0, 11 is connectionMode 0
					// and 13 is backlightMode 0, and every other flag is false.
					GlobalState.selectionFlags = new boolean[] { true,
							false, false, false, true, true, false,
							false, true, false, false, true, false, true,
							false, false, false };
					GlobalState.shouldOfferUcBrowser = true;
					GlobalState.themeIndex = 7;
				} else {
					GlobalState.volume = playerStore
							.getInt(1);
					GlobalState.playMode = playerStore
							.getInt(2);
					GlobalState.lyricAlignMode = playerStore.getInt(3);
					GlobalState.backgroundMode = playerStore
							.getInt(4);
					GlobalState.isNetworkAllowed = playerStore
							.getBoolean(5);
					GlobalState.lyricFormat = playerStore
							.getInt(6);

					GlobalState.isAutoPlayOn = playerStore
							.getBoolean(7);
					GlobalState.backlightMode =

					playerStore.getInt(8);

					GlobalState.connectionMode = playerStore
							.getInt(9);
					char[] root;
					// A null char array from slot 10 falls back to the root folder "/".
					GlobalState.lyricFolder = (root = playerStore
							.getChars(10)) == null ? "/" : new String(root);

					// Built after every field above is read, because each flag is derived from
					// them. Entries 0–3 are playMode 1, 0, 2, 3; 4 is network; 5–7 are lyricFormat
					// 2, 0, 1; 8–9 are backgroundMode 0 and 2; 10 is auto-play; 11–12 are
					// connectionMode 0 and 1; 13–15 are backlightMode 0, 1, 2; 16 is the current
					// sleep-timer state, which has no slot. For example, playMode 3 sets only
					// entry 3 of the first four.
					GlobalState.selectionFlags = new boolean[] {
							GlobalState.playMode == 1,
							GlobalState.playMode == 0,
							GlobalState.playMode == 2,
							GlobalState.playMode == 3,
							GlobalState.isNetworkAllowed,
							GlobalState.lyricFormat == 2,
							GlobalState.lyricFormat == 0,
							GlobalState.lyricFormat == 1,
							GlobalState.backgroundMode == 0,
							GlobalState.backgroundMode == 2,
							GlobalState.isAutoPlayOn,
							GlobalState.connectionMode == 0,
							GlobalState.connectionMode == 1,
							GlobalState.backlightMode == 0,
							GlobalState.backlightMode == 1,
							GlobalState.backlightMode == 2,
							GlobalState.isSleepTimerOn };
					GlobalState.shouldOfferUcBrowser = playerStore
							.getBoolean(11);
					GlobalState.themeIndex = playerStore
							.getInt(12);
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the slots loadPlayerSettings reads; slot 12 takes appliedThemeIndex and comes back as
	 * themeIndex on the next load.
	 */
	public static void savePlayerSettings() {
		if (playerStore.ensureRecordSize(13)) {
			playerStore.setInt(1, GlobalState.volume);

			playerStore.setInt(2, GlobalState.playMode);
			playerStore.setInt(3, GlobalState.lyricAlignMode);
			playerStore.setInt(4, GlobalState.backgroundMode);
			playerStore.setBoolean(5, GlobalState.isNetworkAllowed);
			playerStore.setInt(6, GlobalState.lyricFormat);
			playerStore.setBoolean(7, GlobalState.isAutoPlayOn);
			playerStore.setInt(8, GlobalState.backlightMode);
			playerStore.setInt(9, GlobalState.connectionMode);
			playerStore.setChars(10,
					GlobalState.lyricFolder.toCharArray());
			playerStore.setBoolean(11,
					GlobalState.shouldOfferUcBrowser);
			playerStore.setInt(12, GlobalState.appliedThemeIndex);
		}
	}

	/**
	 * With nothing saved the defaults are screen 3, list type -1, an empty list name, track index
	 * -1 and position -1.
	 */
	public static void loadListState() {
		if (stateStore.ensureRecordSize(6)) {
			try {
				if (stateStore.store.getNumRecords() == 1) {
					GlobalState.currentScreen = 3;
					GlobalState.currentListType = -1;
					GlobalState.currentListName = "";
					GlobalState.currentTrackIndex = (-1);
					GlobalState.savedPosition = -1L;
				} else {
					GlobalState.currentScreen = stateStore
							.getInt(1);
					GlobalState.currentListType = stateStore
							.getInt(2);

					char[] cs;
					GlobalState.currentListName = ((cs = stateStore
							.getChars(3)) == null ? "" : new String(cs));
					GlobalState.currentTrackIndex = stateStore
							.getInt(4);
					GlobalState.savedPosition = stateStore
							.getLong(5);
				}
				System.out
						.println("-------------------lastList:" + GlobalState.currentListName);
				System.out
						.println("-------------------lastIndex:" + GlobalState.currentTrackIndex);
				System.out
						.println("-------------------lastTime:" + GlobalState.savedPosition);
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Slot 5 stores the given time rather than GlobalState.savedPosition, so the caller supplies
	 * the position to restore; the log lines print even when the store cannot be prepared.
	 */
	public static void saveListState(long time) {
		if (stateStore.ensureRecordSize(6)) {
			stateStore.setInt(1, GlobalState.currentScreen);
			stateStore.setInt(2, GlobalState.currentListType);
			stateStore.setChars(3,
					GlobalState.currentListName.toCharArray());
			stateStore.setInt(4, GlobalState.currentTrackIndex);
			stateStore.setLong(5, time);
		}
		System.out
				.println("-------------------saveList:" + GlobalState.currentListName);
		System.out.println("-------------------saveIndex:"
				+ GlobalState.currentTrackIndex);
		System.out.println("-------------------saveTime:" + time);
	}
}
