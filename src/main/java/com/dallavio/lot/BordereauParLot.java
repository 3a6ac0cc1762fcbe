/*
 * Holds an immutable pairing of a depot identifier with a bordereau string, set once in the
 * constructor and only read back through the two getters.
 */
package com.dallavio.lot;

public class BordereauParLot {
	private final Integer idDepot;
	private final String bordereau;
		
	public BordereauParLot(	final Integer idDepot,
							final String bordereau) {
		super();
		this.idDepot = idDepot;
		this.bordereau = bordereau;
	}

	/**
	 * @return the idDepot
	 */
	public Integer getIdDepot() {
		return idDepot;
	}

	/**
	 * @return the bordereau
	 */
	public String getBordereau() {
		return bordereau;
	}	
	
}
