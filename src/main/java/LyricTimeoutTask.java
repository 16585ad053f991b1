/*
 * On firing, calls onTimeout on the LyricRenderer connector of the wrapped fetch task's owner.
 */
import java.util.TimerTask;

final class LyricTimeoutTask extends TimerTask {
	
	private final LyricFetchTask owner;
	
	LyricTimeoutTask(LyricFetchTask task) {
		this.owner = task;
	}

	public final void run() {
		LyricRenderer.getConnector(LyricFetchTask.getOwner(this.owner)).onTimeout();
	}

}
