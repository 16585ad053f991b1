import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	private final UpdateDownloadTask owner;

	RefreshTimerTask(UpdateDownloadTask owner) {
		this.owner = owner;
	}

	public final void run() {
		BgImageLoader.getFetcher(UpdateDownloadTask.getOwner(owner)).onTimeout();
	}
}
