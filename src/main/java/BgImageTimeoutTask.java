import java.util.TimerTask;

final class BgImageTimeoutTask extends TimerTask {
	private final BgImageTask owner;

	BgImageTimeoutTask(BgImageTask owner) {
		this.owner = owner;
	}

	public final void run() {
		BgImageLoader.getFetcher(BgImageTask.getOwner(owner)).onTimeout();
	}
}
