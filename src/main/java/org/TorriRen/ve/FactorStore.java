package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The factors of one elimination and the order in which its variables are eliminated. The order
 * follows the configured heuristic: the greedy ones choose each next variable from the factors of
 * the moment, ties going to the lower ID.
 */
public final class FactorStore {

	/** The factors of the moment, each with its variables in increasing ID order. */
	private final List<Factor> factors;

	/** The variables left to eliminate, in increasing ID order. */
	private final TreeSet<Variable> toEliminate;

	private final Inference.Heuristics heuristic;

	/** The whole order, for the heuristics that fix it at the start; null for the greedy ones. */
	private final List<Variable> order;

	/** The variable last returned by next(). */
	private Variable current = null;

	/**
	 * @param factors the factors, each with its variables in increasing ID order
	 * @param toEliminate the variables to eliminate
	 * @param configuration gives the heuristic, or the ordering when it is GIVEN
	 */
	public FactorStore(Collection<Factor> factors, Collection<Variable> toEliminate, Configuration configuration) {
		this.factors = new ArrayList<>(factors);
		this.toEliminate = new TreeSet<>(toEliminate);
		heuristic = configuration.getEliminationHeuristic();
		switch (heuristic) {
			case SEQUENTIAL:
				order = new ArrayList<>(this.toEliminate);
				break;
			case RANDOM:
				Variable[] shuffled = this.toEliminate.toArray(new Variable[0]);
				Variable.shuffle(shuffled);
				order = new ArrayList<>(Arrays.asList(shuffled));
				break;
			case GIVEN:
				// The given ordering first, then the variables it does not name, by ID.
				order = new ArrayList<>();
				for (Variable variable : configuration.eliminationOrdering()) {
					if (this.toEliminate.contains(variable) && !order.contains(variable)) order.add(variable);
				}
				for (Variable variable : this.toEliminate) {
					if (!order.contains(variable)) order.add(variable);
				}
				break;
			case MAX_CARDINALITY:
				order = maxCardinalityOrder();
				break;
			default:
				order = null;
		}
	}

	/** Maximum cardinality search on the interaction graph, eliminated in reverse of the numbering. */
	private List<Variable> maxCardinalityOrder() {
		Map<Variable, Set<Variable>> graph = interactionGraph();
		TreeSet<Variable> unnumbered = new TreeSet<>(graph.keySet());
		Map<Variable, Integer> numberedNeighbours = new HashMap<>();
		List<Variable> numbering = new ArrayList<>();
		while (!unnumbered.isEmpty()) {
			Variable best = null;
			for (Variable variable : unnumbered) {
				if (best == null || numberedNeighbours.getOrDefault(variable, 0) > numberedNeighbours.getOrDefault(best, 0)) best = variable;
			}
			unnumbered.remove(best);
			numbering.add(best);
			for (Variable neighbour : graph.get(best)) numberedNeighbours.put(neighbour, numberedNeighbours.getOrDefault(neighbour, 0) + 1);
		}
		List<Variable> result = new ArrayList<>();
		for (int i = numbering.size() - 1; i >= 0; --i) {
			if (toEliminate.contains(numbering.get(i))) result.add(numbering.get(i));
		}
		return result;
	}

	/** For each variable of the factors, the other variables it shares a factor with. */
	private Map<Variable, Set<Variable>> interactionGraph() {
		Map<Variable, Set<Variable>> graph = new HashMap<>();
		for (Factor factor : factors) {
			for (Variable variable : factor.variables) {
				if (!graph.containsKey(variable)) graph.put(variable, new HashSet<Variable>());
				Set<Variable> neighbours = graph.get(variable);
				neighbours.addAll(Arrays.asList(factor.variables));
				neighbours.remove(variable);
			}
		}
		return graph;
	}

	/** Whether a variable remains to be eliminated. */
	public boolean hasNext() {
		return !toEliminate.isEmpty();
	}

	/** The next variable to eliminate; it leaves the variables to eliminate. */
	public Variable next() {
		if (order != null) {
			current = order.remove(0);
		} else {
			Map<Variable, Set<Variable>> graph = interactionGraph();
			long bestCost = Long.MAX_VALUE;
			for (Variable variable : toEliminate) {
				long cost = cost(variable, graph.getOrDefault(variable, new HashSet<>()), graph);
				if (cost < bestCost) {
					bestCost = cost;
					current = variable;
				}
			}
		}
		toEliminate.remove(current);
		return current;
	}

	/** The cost of eliminating a variable under the greedy heuristic. */
	private long cost(Variable variable, Set<Variable> neighbours, Map<Variable, Set<Variable>> graph) {
		switch (heuristic) {
			case MIN_FACTOR:
				long size = variable.getDomain().getSize();
				for (Variable neighbour : neighbours) size *= neighbour.getDomain().getSize();
				return size;
			case MIN_DEGREE:
				return neighbours.size();
			default:
				// MIN_FILL: the pairs of neighbours that are not yet neighbours of each other.
				long fill = 0;
				for (Variable first : neighbours) {
					for (Variable second : neighbours) {
						if (first.compareTo(second) < 0 && !graph.get(first).contains(second)) ++fill;
					}
				}
				return fill;
		}
	}

	/** The factors holding the variable last returned by next(), taken out of the store. */
	public Iterator<Factor> enumFactorsRemoved() {
		List<Factor> removed = new ArrayList<>();
		for (Iterator<Factor> iterator = factors.iterator(); iterator.hasNext();) {
			Factor factor = iterator.next();
			if (factor.contains(current)) {
				removed.add(factor);
				iterator.remove();
			}
		}
		return removed.iterator();
	}

	/** Adds a factor computed by an elimination. */
	public void addFactorComputed(Factor factor) {
		factors.add(factor);
	}

	/** The factors of the moment; a constant 1 when there are none. */
	public Iterator<Factor> enumFactorsFinal() {
		if (factors.isEmpty()) {
			return Arrays.asList(new Factor[] { new FactorConstant(new Variable[0], false, 1) }).iterator();
		}
		return factors.iterator();
	}
}
