import java.util.TimerTask;

final class ReloadTask extends TimerTask {
	private final SingerImageTask owner;

	ReloadTask(SingerImageTask owner) {
		this.owner = owner;
	}

	public final void run() {
		HttpConnector l = SingerImageLoader.getConnector(SingerImageTask.getOwner(owner));
		l.onTimeout();
	}
}
