package org.TorriRen.ve.parsers.XMLBIFv0_3;

import java.io.BufferedReader;
import java.util.List;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.tools.Pair;

/**
 * A decision network loaded from the XMLBIF 0.3 format.
 */
public class DecisionNetworkFromXMLBIFv0_3 extends DecisionNetwork {

	private DecisionNetworkFromXMLBIFv0_3(Configuration configuration) {
		super(configuration);
	}

	/** Reads one network per NETWORK element, with the warnings for what was skipped. */
	public static Pair<List<DecisionNetwork>, List<String>> create(BufferedReader reader, Configuration configuration) throws Exception {
		throw new UnsupportedOperationException("issue 7");
	}

	/** Writes the network in the XMLBIF 0.3 format. */
	public static String saveToString(DecisionNetwork network) {
		throw new UnsupportedOperationException("issue 7");
	}
}
