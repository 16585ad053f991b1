/*
 * Checks a server for a newer version of the application on a background thread and reports the
 * outcome through tips and shared GlobalState fields. run builds a signed query from the platform,
 * user record, OEM id and version, opens it through StatsReporter.updateConnector, and hands the
 * stream to a ResponseReader. A 30-second UpdateTimeoutTask runs while the request is open and is
 * cancelled on every exit path. StatsReporter.updateConnector is set to null after each attempt,
 * whatever the outcome, except when an unchecked exception escapes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class UpdateChecker implements Runnable {
	private final int version;
	private final boolean manual;

	UpdateChecker(int version, boolean manual) {
		this.version = version;
		this.manual = manual;
	}

	public final void run() {
		Md5Helper md5 = new Md5Helper();
		final int os;
		// Platform strings map to os codes 10, 11 or 12; any other platform sends 0.
		if (StatsReporter.getPlatform().equals("SE_JP5")) {
			os = 10;
		} else if (StatsReporter.getPlatform().equals("SE_JP6")) {
			os = 11;
		} else if (StatsReporter.getPlatform().equals("S40MAX")) {
			os = 12;
		} else {
			os = 0;
		}
		String record = StatsReporter.loadUserRecord(0);
		// The record must hold "&D=" after index 4; for "abcdU42&D=x" the user id is "U42".
		String userid = record.substring(4, record.indexOf("&D="));
		// The hash covers the same user id, OEM id, version and os code that go into the query, so
		// they must stay in step.
		String key = md5.hash("UPDATE_SALT_PLACEHOLDER" + userid + StatsReporter.getOem() + version + os);
		String baseUrl = "http://music.example/waptest/update.aspx?";
		String param = "netver=21&model=" + StatsReporter.getModel() + "&userid=" + userid + "&oemid=" + StatsReporter.getOem()
			+ "&ver=" + version + "&os=" + os + "&MD5=" + key;
		// The whole URL, including the MD5 value, is lower-cased before sending.
		String url = (baseUrl + param).toLowerCase();
		StatsReporter.log("软件更新:" + url);
		ResponseReader reader = new ResponseReader();
		AppUtils.startTipTimer(GlobalState.tipTexts[14], 50);
        Timer tm = new Timer();
		try {
			InputStream in;
            tm.schedule(new UpdateTimeoutTask(this), 30000);
			if ((in = StatsReporter.updateConnector.openStream(url, GlobalState.connectionMode)) == null) {
                tm.cancel();
				AppUtils.startTipTimer(GlobalState.tipTexts[15], 50);
				StatsReporter.updateConnector = null;
				return;
			}
            reader.parse(in);
            tm.cancel();
			UpdateResult result;
			if ((result = reader.getResult()) != null) {
				// Codes 0 and 2 both store the URL and queue dialog 17, and 2 also sets
				// isUpdateRequired; unknown codes show the server's description.
				switch (result.getErrorCode()) {
				case 0:
					GlobalState.updateUrl = result.getUrl();
					GlobalState.dialogQueue.addEntry(17);
					break;
				case 1:
					AppUtils.startTipTimer(GlobalState.tipTexts[16], 50);
					break;
				case 2:
					GlobalState.isUpdateRequired = true;
					GlobalState.updateUrl = result.getUrl();
					GlobalState.dialogQueue.addEntry(17);
					break;
				default:
					AppUtils.startTipTimer(result.getDesc(), 50);
					break;
				}
				// Only automatic checks record today's month and day; a manual check leaves the
				// saved date untouched.
				if (!manual) {
					Calendar c = Calendar.getInstance(TimeZone.getDefault());
					RecordPrefs.saveUpdateDate(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
			} else {
				AppUtils.startTipTimer(GlobalState.tipTexts[15], 50);
			}
		} catch (IOException e) {
			AppUtils.startTipTimer(GlobalState.tipTexts[15], 50);
			StatsReporter.updateConnector = null;
			return;
		} catch (SecurityException e) {
			AppUtils.startTipTimer(GlobalState.tipTexts[15], 50);
			StatsReporter.updateConnector = null;
			return;
		} finally {
			tm.cancel(); // 出错时也停掉超时计时
		}
		StatsReporter.updateConnector = null;
	}
}
