import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	
	private final LyricFetchTask owner;
	
	RefreshTask(LyricFetchTask sourceRef) {
		this.owner = sourceRef;
	}

	public final void run() {
		LyricRenderer.getConnector(LyricFetchTask.getOwner(this.owner)).onTimeout();
	}

}
