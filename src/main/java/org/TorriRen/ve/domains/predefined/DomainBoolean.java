package org.TorriRen.ve.domains.predefined;

import org.TorriRen.ve.domains.DomainStored;

/**
 * The Boolean domain, its values printed as T and F.
 */
public final class DomainBoolean extends DomainStored<String> {

	/** The values F, T, in that order. */
	public static final DomainBoolean instance = new DomainBoolean(new String[] { "F", "T" });

	/** The values T, F, in that order. */
	public static final DomainBoolean instanceReversed = new DomainBoolean(new String[] { "T", "F" });

	private DomainBoolean(String[] values) {
		super(values, String.class, false);
	}
}
