/*
 * Keeps two parallel lists aligned by add, so a name's index finds its component. Lookup scans
 * linearly, returns the first match for duplicate names or null, and getListComposants returns the
 * live list in insertion order.
 */
package com.dallavio.composant;

import java.util.ArrayList;
import java.util.List;

public class ListComposant {
	private List<String> listNom = new ArrayList<>();
	private List<Composant> listComposants = new ArrayList<>();

	public void add(String pNom, Composant pComposant) {
		listNom.add(pNom);
		listComposants.add(pComposant);
	}

	public Composant getComposant(String pNom) {
		int indice = listNom.indexOf(pNom);
		if (indice == -1) {
			return null;
		}

		return listComposants.get(indice);
	}

	/**
	 * @return the listComposants
	 */
	public List<Composant> getListComposants() {
		return listComposants;
	}

}
