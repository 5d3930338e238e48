package org.TorriRen.ve.parsers.BIFv0_10;

import java.io.BufferedReader;

import org.TorriRen.ve.DecisionNetwork;

/**
 * Reads a network in the BIF 0.10 format.
 */
public class ParserBIFv0_10 {

	private final BufferedReader reader;

	public ParserBIFv0_10(BufferedReader reader) {
		this.reader = reader;
	}

	/** Reads the network and fills the given one with it. */
	public void network(DecisionNetwork network) throws Exception {
		throw new UnsupportedOperationException("issue 7");
	}
}
