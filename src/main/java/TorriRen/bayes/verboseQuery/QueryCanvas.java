package TorriRen.bayes.verboseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorStore;
import org.TorriRen.ve.FactorSumOut;
import org.TorriRen.ve.FactorTimes;
import org.TorriRen.ve.Inference;
import org.TorriRen.ve.Variable;

/**
 * One query stepped through by hand, or by QueryAutoElim: the observations are projected, then the
 * variables are eliminated one at a time in the configured order, and what remains is multiplied
 * into the answer.
 */
public class QueryCanvas {

	private final Variable[] query;

	private final Variable[] observed;

	private final int[] values;

	private final Configuration configuration;

	/** The factors of the moment. */
	private List<Factor> factors;

	/** The elimination, created once the observations are projected; null until then. */
	private FactorStore store = null;

	/** The product of the factors left after elimination; null until it is computed. */
	private Factor answer = null;

	/**
	 * Takes the network's factors for the query, pruned and ordered; the observations stay to be
	 * projected.
	 *
	 * @param network the network
	 * @param query the query variables
	 * @param observed the observed variables
	 * @param values the observed value of each, an index into its domain
	 * @param configuration gives the pruning and the elimination order
	 */
	public QueryCanvas(DecisionNetwork network, Variable[] query, Variable[] observed, int[] values, Configuration configuration) {
		this.query = query;
		this.observed = observed;
		this.values = values;
		this.configuration = configuration;
		List<Variable> targets = new ArrayList<>(Arrays.asList(query));
		targets.addAll(Arrays.asList(observed));
		factors = Inference.factorsFor(network, targets, new Variable[0], new int[0], configuration);
		if (observed.length == 0) startElimination();
	}

	/** Creates the store that eliminates every variable of the factors but the query variables. */
	private void startElimination() {
		store = Inference.store(factors, query, configuration);
	}

	/** Whether the observations are still to be projected. */
	public boolean isMoreToProject() {
		return store == null;
	}

	/** Restricts each factor to the observed values, then starts the elimination. */
	public void projectAllObservations() {
		if (!isMoreToProject()) return;
		List<Factor> projected = new ArrayList<>(factors.size());
		for (Factor factor : factors) projected.add(Inference.restrict(factor, observed, values));
		factors = projected;
		startElimination();
	}

	/** Whether the observations are projected and no variable is left to eliminate. */
	public boolean isFinished() {
		return !isMoreToProject() && !store.hasNext();
	}

	/**
	 * Eliminates the next variable: multiplies the factors that hold it and sums it out of the
	 * product. Pending observations are projected first.
	 *
	 * @param verbose whether to print what the step did
	 * @return false when no variable was left to eliminate
	 */
	public boolean step(boolean verbose) {
		projectAllObservations();
		if (!store.hasNext()) return false;
		Variable variable = store.next();
		Iterator<Factor> removed = store.enumFactorsRemoved();
		Factor product = removed.next();
		factors.remove(product);
		int multiplied = 1;
		while (removed.hasNext()) {
			Factor factor = removed.next();
			factors.remove(factor);
			product = new FactorTimes(product, factor);
			++multiplied;
		}
		Factor computed = FactorSumOut.create(product, new Variable[] {variable}, configuration.getFactorSavingForTracing());
		store.addFactorComputed(computed);
		factors.add(computed);
		if (verbose) {
			System.out.println("Eliminating " + variable.getName() + ": " + multiplied + (multiplied == 1 ? " factor" : " factors")
					+ " multiplied, new factor " + computed.getName(false));
		}
		return true;
	}

	/** The factors of the moment. */
	public List<Factor> getCurrentFactors() {
		return new ArrayList<>(factors);
	}

	/**
	 * Multiplies the factors that remain into the answer, which then is the only factor.
	 *
	 * @param verbose whether to print the product
	 */
	public void finishQuery(boolean verbose) {
		Iterator<Factor> remaining = store.enumFactorsFinal();
		Factor product = remaining.next();
		while (remaining.hasNext()) product = new FactorTimes(product, remaining.next());
		if (verbose) {
			System.out.println("Multiplying " + factors.size() + " factors into the answer " + product.getName(false));
		}
		answer = product;
		factors = new ArrayList<>();
		factors.add(answer);
	}

	/**
	 * The answer normalized: the posterior of the query variables given the observations.
	 *
	 * @return the answer, or null while the canvas is not finished
	 */
	public Factor getAnswer() {
		if (!isFinished()) return null;
		if (answer == null) finishQuery(false);
		return Inference.normalize(answer);
	}
}
