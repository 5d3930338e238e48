/*
 * Tests that Configuration settings saved to its package's user preferences node load into a fresh
 * instance, and that clone carries a changed setting. The save test records which path nodes
 * already exist and the node's keys, then saves and loads, and its finally block puts the node
 * back.
 */
package org.TorriRen.ve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

class ConfigurationSaveTest {

	@Test
	void savedSettingsLoadIntoANewConfiguration() throws Exception {
		// The first node of the package path that does not exist yet is removed afterwards; an
		// existing node gets its former values back.
		String created = null;
		for (String path : new String[] {"/org", "/org/TorriRen", "/org/TorriRen/ve"}) {
			if (created == null && !Preferences.userRoot().nodeExists(path)) {
				created = path;
			}
		}
		Preferences node = Preferences.userNodeForPackage(Configuration.class);
		// Snapshot of the node's keys, written back afterwards so settings saved earlier survive
		// the test.
		Map<String, String> former = new HashMap<>();
		for (String key : node.keys()) {
			former.put(key, node.get(key, null));
		}

		try {
			Configuration saved = new Configuration();
			saved.setFactorSavingForTracing(true);
			saved.setFactorDistributionThreshold(0.125);
			saved.setNetworkEnforceAcyclicity(false);
			saved.setNetworkFactorizeNoisyFactors(false);
			saved.setPruneIrrelevantVariables(false);
			saved.setEliminationHeuristic(Inference.Heuristics.MIN_DEGREE);
			saved.save();

			Configuration loaded = new Configuration();
			// A fresh instance must differ from the saved one, or the equality after load would
			// not show that anything was read.
			assertNotEquals(saved.toString(), loaded.toString());
			loaded.load();
			assertEquals(saved.toString(), loaded.toString());
		} finally {
			// Clearing first drops keys the test added before the snapshot is restored.
			node.clear();
			former.forEach(node::put);
			if (created != null) {
				// removeNode drops the created node together with every node below it, the package
				// node included.
				Preferences.userRoot().node(created).removeNode();
			}
			Preferences.userRoot().flush();
		}
	}

	@Test
	void cloneKeepsAcyclicityEnforcementOff() {
		Configuration configuration = new Configuration();
		configuration.setNetworkEnforceAcyclicity(false);
		// Comparing toString output checks that every printed setting survives clone, acyclicity
		// enforcement off included.
		assertEquals(configuration.toString(), configuration.clone().toString());
	}
}
