import java.util.TimerTask;

final class ReloadTask extends TimerTask {
	private final SingerImageTask owner;

	ReloadTask(SingerImageTask owner) {
		this.owner = owner;
	}

	public final void run() {
		SingerImageLoader l = SingerImageLoader.getConnection(SingerImageTask.getOwner(owner));
		l.closeConnection();
	}
}
