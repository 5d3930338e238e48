/*
 * Provides run, the helper the other example and parser tests use to capture what a main prints,
 * and checks the exact output of the Variables example.
 */
package org.TorriRen.ve.examples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class VariablesTest {

	/** Runs a program's main and returns what it printed. */
	public static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so each print reaches the buffer at once.
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			// The real standard output is restored even when main throws, so later tests print
			// normally.
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void printsBothVariablesTheirNamesAndComparison() {
		String output = run(() -> Variables.main(new String[0]));
		// The back-references \1 and \2 require each bracketed id to be the same wherever that
		// variable appears, and the random variable's hash code to equal its id.
		assertTrue(output.matches("(?s)decision variable decision\\[(\\d+)\\], domain = \\{T, F\\}\n"
				+ "random variable random\\[(\\d+)\\], domain = \\{Dasher, Dancer, Prancer, Vixen, Comet, Cupid, Donner, Blitzen\\}\n\n"
				+ "Name of the variable: random\\[\\2\\]\nName of the variable: random\n"
				+ "Domain : \\{Dasher, .*, Blitzen\\}\nUnique id: \\2\nHash code: \\2\n\n"
				+ "random\\[\\2\\] = decision\\[\\1\\]: false\nrandom\\[\\2\\] \\? decision\\[\\1\\]: 1\n"), output);
	}
}
