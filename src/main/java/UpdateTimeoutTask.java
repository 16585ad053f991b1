/*
 * Timer task that reports a timeout to StatsReporter's shared update connector when run.
 */
import java.util.TimerTask;

final class UpdateTimeoutTask extends TimerTask {

    UpdateTimeoutTask(final UpdateChecker updateChecker) {
        super();
    }

    @Override
    public final void run() {
        StatsReporter.updateConnector.onTimeout();
    }
}
