package TorriRen.bayes.verboseQuery;

/**
 * Handles the stepping through of an inference query using a separate thread
 *
 */
public class QueryAutoElim extends Thread {

	private QueryCanvas canvas; // canvas on which the inference is happening
	private volatile boolean isRunning = false; // whether thread is currently running


	public QueryAutoElim(QueryCanvas queryCanvas) {
		canvas = queryCanvas;
	}


	@Override
	public void run() {
		isRunning = true;

		// Pending observations are projected once, before the first elimination step.
		if (canvas.isMoreToProject()) {
			canvas.projectAllObservations();
		}

		// Stops when quit() or setRunning(false) clears the flag, or when a step fails; the flag
		// is only read between steps.
		while (isRunning && !canvas.isFinished()) {
			if (!canvas.step(true)) {
				// the step could not be performed, so stop
				setRunning(false);
			}
		}

		// Only runs when several factors remain; a single factor is already the answer.
		if (canvas.isFinished() && canvas.getCurrentFactors().size() > 1) {
			canvas.finishQuery(true); // do final combination of factors into the answer
		}
	}


	/** Flags that this thread should be killed as soon as possible */
	public void quit() {
		// A step that is already running completes before the loop sees this.
		isRunning = false;
	}


	/**
	 * Sets whether this thread should continue running
	 *
	 * @param isRunning Whether the thread should continue running
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
}
