package TorriRen.bayes.verboseQuery;

import java.util.List;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.Variable;

/**
 * One query stepped through by hand, or by QueryAutoElim.
 */
public class QueryCanvas {

	public QueryCanvas(DecisionNetwork network, Variable[] query, Variable[] observed, int[] values, Configuration configuration) {
		throw new UnsupportedOperationException("issue 8");
	}

	public boolean isMoreToProject() {
		throw new UnsupportedOperationException("issue 8");
	}

	public void projectAllObservations() {
		throw new UnsupportedOperationException("issue 8");
	}

	public boolean isFinished() {
		throw new UnsupportedOperationException("issue 8");
	}

	public boolean step(boolean verbose) {
		throw new UnsupportedOperationException("issue 8");
	}

	public List<Factor> getCurrentFactors() {
		throw new UnsupportedOperationException("issue 8");
	}

	public void finishQuery(boolean verbose) {
		throw new UnsupportedOperationException("issue 8");
	}
}
