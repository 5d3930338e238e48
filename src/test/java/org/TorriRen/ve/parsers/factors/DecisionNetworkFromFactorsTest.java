/*
 * Tests DecisionNetworkFromFactors, which builds a network from variables, CPT factors, decision
 * parents and a utility. The helpers fire and umbrella rebuild the networks of the two example
 * programs, so their listings can be compared with what those programs print. compileAndRun
 * compiles and runs generated Java source, so saveToString is checked by rebuilding a network from
 * its own output. Further tests cover the tables, unknown variables and cycles that construction
 * refuses. The last test checks that noisy factorization replaces a noisy factor by factors whose
 * product, summed over a hidden variable, equals the original.
 */
package org.TorriRen.ve.parsers.factors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.tools.ToolProvider;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.FactorDeltaMax;
import org.TorriRen.ve.FactorNoisyMax;
import org.TorriRen.ve.FactorSumOut;
import org.TorriRen.ve.FactorTimes;
import org.TorriRen.ve.FactorUtility;
import org.TorriRen.ve.FactorsTest;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableDecision;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.examples.FireFactors;
import org.TorriRen.ve.examples.UmbrellaFactors;
import org.TorriRen.ve.examples.VariablesTest;
import org.TorriRen.ve.properties.PropertyGeneric;
import org.TorriRen.ve.properties.PropertyPosition;
import org.TorriRen.ve.tools.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DecisionNetworkFromFactorsTest {

	/**
	 * Writes the source of a class of the default package to <code>dir</code>, compiles it against
	 * the test class path, runs its main and returns what it printed.
	 */
	public static String compileAndRun(Path dir, String className, String source) throws Exception {
		Path file = dir.resolve(className + ".java");
		Files.writeString(file, source);
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Compiler diagnostics go to one buffer, which is shown if compilation fails. Compiling
		// against the test class path lets the source use the library's classes.
		int status = ToolProvider.getSystemJavaCompiler().run(null, errors, errors, "-nowarn", "-cp",
				System.getProperty("java.class.path"), "-d", dir.toString(), file.toString());
		assertEquals(0, status, errors.toString());
		// The loader's parent is the test's own loader, so the compiled class links to the same
		// library classes the test uses. The loader is closed after the run.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, DecisionNetworkFromFactorsTest.class.getClassLoader())) {
			Method main = loader.loadClass(className).getMethod("main", String[].class);
			return VariablesTest.run(() -> {
				try {
					// The cast passes the empty array as the single String[] argument, rather than
					// as invoke's varargs array.
					main.invoke(null, (Object) new String[0]);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}

	private static FactorCPT cpt(Variable[] variables, double... values) {
		// The child index is the last position. In the tables below, the child's values vary
		// fastest and sum to one for each row of parent values.
		return new FactorCPT(variables, false, variables.length - 1, values, false, 1e-15);
	}

	private static Variable variable(String name, String... values) {
		// The domain holds the given strings in the given order.
		return new VariableNature(name, new DomainStored<String>(values, String.class, false));
	}

	private static <T> List<T> list(Iterator<T> iterator) {
		List<T> list = new ArrayList<>();
		iterator.forEachRemaining(list::add);
		return list;
	}

	/** The network of FireFactors. */
	static DecisionNetwork fire(String name) throws Exception {
		String[] names = {"tampering", "fire", "alarm", "smoke", "leaving", "report"};
		Variable[] v = new Variable[names.length];
		for (int i = 0; i < names.length; ++i) {
			v[i] = new VariableNature(names[i], DomainBoolean.instanceReversed);
		}
		// Each factor lists its parents first and its child last. Alarm's eight values run over
		// rows of tampering and fire, with alarm varying fastest, so 0.5, 0.5 is the row where
		// both parents take their first value.
		return new DecisionNetworkFromFactors(name, v, new Factor[] {cpt(new Variable[] {v[0]}, 0.02, 0.98),
				cpt(new Variable[] {v[1]}, 0.01, 0.99), cpt(new Variable[] {v[0], v[1], v[2]}, 0.5, 0.5, 0.85, 0.15, 0.99, 0.01, 0.0001, 0.9999),
				cpt(new Variable[] {v[1], v[3]}, 0.9, 0.1, 0.01, 0.99), cpt(new Variable[] {v[2], v[4]}, 0.88, 0.12, 0.001, 0.999),
				cpt(new Variable[] {v[4], v[5]}, 0.75, 0.25, 0.01, 0.99)}, null, null, new Configuration());
	}

	/** The network of UmbrellaFactors. */
	@SuppressWarnings("unchecked")
	static DecisionNetwork umbrella(String name) throws Exception {
		Variable weather = variable("Weather", "Sunshine", "Rain");
		Variable forecast = variable("Forecast", "Sunny", "Cloudy", "Rainy");
		VariableDecision umbrella = new VariableDecision("Umbrella", new DomainStored<String>(new String[] {"Take It", "Leave At Home"}, String.class, false));
		// The forecast table gives three probabilities per weather value: 0.7, 0.2 and 0.1 for
		// Sunshine. The utility values 20, 100, 70, 0 cover Sunshine with Take It and then Leave
		// At Home, then Rain with each.
		return new DecisionNetworkFromFactors(name, new Variable[] {weather, forecast, umbrella},
				new Factor[] {cpt(new Variable[] {weather}, 0.7, 0.3), cpt(new Variable[] {weather, forecast}, 0.7, 0.2, 0.1, 0.15, 0.25, 0.6)},
				new Pair[] {new Pair<VariableDecision, Variable[]>(umbrella, new Variable[] {forecast})},
				new FactorUtility(new Variable[] {weather, umbrella}, false, new double[] {20, 100, 70, 0}, false, "Satisfaction"), new Configuration());
	}

	/** What a program prints before its first query or policy. */
	private static String untilFirstQuery(Runnable main) {
		String output = VariablesTest.run(main);
		// Cutting at the first heading line keeps everything printed before the first query or
		// policy.
		return output.substring(0, output.indexOf("\n***"));
	}

	@Test
	void fireAndUmbrellaPrintTheirNetworkBeforeTheFirstQuery() throws Exception {
		// The examples print the default configuration first, then the creation message, then the
		// network listing.
		String configuration = "\n* Configuration:\n" + new Configuration().toString(false) + "\n";

		String fire = untilFirstQuery(() -> FireFactors.main(new String[0]));
		assertEquals(configuration + "* 'Fire Alarm Belief Network' network created.\n\n"
				+ fire("Fire Alarm Belief Network").toString(false, false) + "\n", fire);
		// In the listing, the child column is set off by bars.
		assertTrue(fire.contains("\n  P(alarm | tampering, fire)\n    tampering fire |alarm| | Value\n"), fire);

		String umbrella = untilFirstQuery(() -> UmbrellaFactors.main(new String[0]));
		assertEquals(configuration + "* 'Simple Umbrella Decision' network created.\n\n"
				+ umbrella("Simple Umbrella Decision").toString(false, false) + "\n", umbrella);
		assertTrue(umbrella.contains("\nDecision Umbrella observes (Forecast)\nUtility 'Satisfaction' (Weather, Umbrella)\n"
				+ "    Weather  Umbrella      | Value\n"), umbrella);
	}

	@Test
	void constructionRefusesBadTablesUnknownVariablesAndCycles() throws Exception {
		Variable x = variable("X", "x1", "x2"), y = variable("Y", "y1", "y2"), z = variable("Z", "z1", "z2");
		Configuration conf = new Configuration();

		// 0.4 + 0.5 is 0.9, so X's distribution falls short of one.
		Factor rowsOf09 = new FactorCPT(new Variable[] {x}, false, 0, new double[] {0.4, 0.5}, false, 0.2);
		Exception e = assertThrows(IllegalArgumentException.class, () -> new DecisionNetworkFromFactors("N", new Variable[] {x}, new Factor[] {rowsOf09}, null, null, conf));
		// The message names a threshold of 1.0E-15, not the 0.2 given to the factor.
		assertEquals("Factor (X) is not a proper distribution within the threshold 1.0E-15.", e.getMessage());

		Factor overZ = cpt(new Variable[] {x, z}, 0.5, 0.5, 0.5, 0.5);
		// The table is proper, but it mentions Z, which is absent from the variable array.
		e = assertThrows(IllegalArgumentException.class, () -> new DecisionNetworkFromFactors("N", new Variable[] {x}, new Factor[] {overZ}, null, null, conf));
		assertEquals("Factor (X, Z) uses variable 'Z', which is not in the network.", e.getMessage());

		// X is Y's child in one factor and Y is X's child in the other.
		Factor[] cycle = {cpt(new Variable[] {x, y}, 0.5, 0.5, 0.5, 0.5), cpt(new Variable[] {y, x}, 0.5, 0.5, 0.5, 0.5)};
		e = assertThrows(IllegalArgumentException.class, () -> new DecisionNetworkFromFactors("N", new Variable[] {x, y}, cycle, null, null, conf));
		assertTrue(e.getMessage().startsWith("The network has a cycle through variable"), e.getMessage());
		// With the acyclicity check off, the same factors are accepted and both are kept.
		conf.setNetworkEnforceAcyclicity(false);
		assertEquals(2, new DecisionNetworkFromFactors("N", new Variable[] {x, y}, cycle, null, null, conf).getNumProbFactors());
	}

	@Test
	void savedJavaSourceRebuildsUmbrella(@TempDir Path dir) throws Exception {
		DecisionNetwork umbrella = umbrella("Umbrella");
		// The quotes and backslash in this property must survive being written into Java source
		// and compiled.
		umbrella.addProperty(new PropertyGeneric("note", "say \"hi\" \\o/"));
		umbrella.addProperty(new PropertyPosition(3, 4));
		String output = compileAndRun(dir, "Umbrella", DecisionNetworkFromFactors.saveToString(umbrella));
		assertEquals("* 'Umbrella' network created.\n\n" + umbrella.toString(false, false) + "\n", output);
	}

	@Test
	void noisyFactorizationReplacesTheNoisyFactorByFactorsWhoseProductIsEqual() throws Exception {
		Variable[] v = new Variable[5];
		Factor[] factors = new Factor[5];
		for (int i = 0; i < 4; ++i) {
			v[i] = new VariableNature("C" + (i + 1), DomainBoolean.instance);
			factors[i] = new FactorCPT(new Variable[] {v[i]}, false, 0, new double[] {0.9, 0.1}, false, 0.0);
		}
		v[4] = new VariableNature("E", DomainBoolean.instance);
		FactorNoisyMax noisy = FactorsTest.noisyOr(Arrays.copyOf(v, 4), v[4]);
		factors[4] = noisy;
		Configuration conf = new Configuration();
		// With factorizing on, getFactors(true) returns the replacement factors, while
		// getFactors(false) still returns the originals.
		conf.setNetworkFactorizeNoisyFactors(true);
		DecisionNetwork network = new DecisionNetworkFromFactors("noisy-or", v, factors, null, null, conf);

		assertEquals(List.of(factors), list(network.getFactors(false)));
		List<Factor> replacing = list(network.getFactors(true));
		// The four cause priors come first, unchanged. The noisy factor is replaced by five
		// factors after them.
		assertEquals(List.of(factors).subList(0, 4), replacing.subList(0, 4));
		replacing = replacing.subList(4, replacing.size());
		assertEquals(5, replacing.size());
		assertFalse(replacing.contains(noisy));

		// One replacement is a delta-max factor. Its variable at index 1 is a hidden variable that
		// is not among the network's variables.
		FactorDeltaMax delta = (FactorDeltaMax) replacing.stream().filter(f -> f instanceof FactorDeltaMax).findFirst().get();
		Variable prim = delta.getVariable(1);
		assertFalse(list(network.getVariables()).contains(prim));
		Factor product = delta;
		List<Variable> causes = new ArrayList<>();
		for (Factor factor : replacing) {
			if (factor != delta) {
				// Each other replacement joins the hidden variable with one cause. Taking the
				// variable that is not the hidden one collects the causes, which must come out in
				// order C1 to C4.
				causes.add(factor.getVariable(factor.getVariable(0).equals(prim) ? 1 : 0));
				// Factors that are not in proper order are reordered before they are multiplied
				// in.
				product = new FactorTimes(product, factor.isProperlyOrdered() ? factor : factor.reorder(false));
			}
		}
		assertEquals(Arrays.asList(v).subList(0, 4), causes);
		// Summing the hidden variable out of the product must give a factor over the noisy
		// factor's variables.
		Factor summed = FactorSumOut.create(product, new Variable[] {prim}, false);
		assertEquals(noisy.getName(false), summed.getName(false));
		for (long i = 0; i < noisy.getSize(); ++i) {
			// The two factors must agree at every index to within 1e-15.
			assertEquals(noisy.getValue(i), summed.getValue(i), 1e-15);
		}
	}
}
