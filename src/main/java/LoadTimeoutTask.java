/*
 * Timer task that calls onTimeout on its owner loader's connection when fired.
 */
import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask {
	private final CategoryLoader owner;

	LoadTimeoutTask(CategoryLoader owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.conn.onTimeout();
	}
}
