import java.util.TimerTask;

final class SingerImageTimeoutTask extends TimerTask {
	private final SingerImageTask owner;

	SingerImageTimeoutTask(SingerImageTask owner) {
		this.owner = owner;
	}

	public final void run() {
		SingerImageLoader.getConnector(SingerImageTask.getOwner(owner)).onTimeout();
	}
}
