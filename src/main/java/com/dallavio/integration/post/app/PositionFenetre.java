/*
 * Immutable holder that pairs a window positioning mode with x and y coordinates. All three values
 * are set once in the constructor and can then only be read through the getters.
 */
package com.dallavio.integration.post.app;

import com.dallavio.composant.FenetreBase;

/**
 * Position d'une fenêtre : type de positionnement et coordonnées x, y.
 */
public class PositionFenetre {

	private FenetreBase.enumPositionFenetre position;
	private int positionX;
	private int positionY;

	public PositionFenetre(FenetreBase.enumPositionFenetre pPosition, int pPositionX, int pPositionY) {
		this.position = pPosition;
		this.positionX = pPositionX;
		this.positionY = pPositionY;
	}

	public FenetreBase.enumPositionFenetre getPosition() {
		return position;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

}
