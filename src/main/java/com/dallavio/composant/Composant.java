package com.dallavio.composant;

import java.awt.Component;

/**
 * @description
 *              Permet de créer un component, c'est-à-dire un composant swing
 *              affiché dans une fenêtre On ajoute une logique de positionnement
 *              On va gérer le positionnement des composants en x, y et
 *              éventuellement en w (largeur). On peut avoir trois cas : - Le cas
 *              où l'on va avoir un positionnement x, y et w fixes - Le cas où
 *              l'on va avoir une taille, une marge et un ancrage - Le cas où
 *              l'on a une marge gauche et une marge droite.
 */
public class Composant {

	/**
	 * nom, comme pour css. Cette valeur permet de retrouver le composant on
	 * peut trouver plusieurs composants de même nom, dans ce cas tous les
	 * composant sont positionné de la même manière.
	 */
	private String nom;

	/**
	 * composant swing à ajouter
	 */
	private Component composant;

	public enum EnumAncrageHorizontal {
		NONE, GAUCHE, DROITE, GAUCHE_ET_DROITE, CENTRER
	}

	public enum EnumAncrageVertical {
		NONE, HAUT, BAS, HAUT_ET_BAS
	}

	/**
	 * permet de définir l'ancrage du composant dans la fenêtre
	 */
	private EnumAncrageHorizontal ancrageHorizontal = EnumAncrageHorizontal.NONE;
	/**
	 * Unlike the horizontal anchor, this has no initial value, so getAncrageVertical returns null
	 * until it is set.
	 */
	private EnumAncrageVertical ancrageVertical;

	/**
	 * position en x et en y en pixel les calculs de positionnement sont faits
	 * par rapport à cette position
	 */
	private int positionX, positionY;

	/**
	 * marge à gauche et à droite
	 */
	private int margeGauche, margeDroite;

	/**
	 * marge en haut et en bas
	 */
	private int margeHaut, margeBas;

	/**
	 * correspond à la taille fixe
	 */
	private int tailleX = 0, tailleY = 0;

	/**
	 * @param pNom
	 * @param pComposant
	 */
	public Composant(final String pNom, Component pComposant) {
		super();
		setNom(pNom);
		this.composant = pComposant;
	}

	/**
	 * Définition de l'ancrage horizontal gauche
	 * 
	 * @param pMargeGauche
	 * @param pTaille
	 */
	public void setAncrageGauche(int pMargeGauche, int pTaille) {
		// The right margin is reset so that a previous right anchoring leaves no stale value.
		setAncrageHorizontal(EnumAncrageHorizontal.GAUCHE);
		this.margeGauche = pMargeGauche;
		this.margeDroite = 0;
		setTailleX(pTaille);
	}

	/**
	 * Définition de l'ancrage horizontal droite
	 * 
	 * @param pMargeDroite
	 * @param pTaille
	 */
	public void setAncrageDroite(int pMargeDroite, int pTaille) {
		setAncrageHorizontal(EnumAncrageHorizontal.DROITE);
		// The left margin is reset for the same reason.
		this.margeGauche = 0;
		this.margeDroite = pMargeDroite;
		setTailleX(pTaille);
	}

	/**
	 * Définition de l'ancrage horizontal gauche droite
	 * 
	 * @param pMargeGauche
	 * @param pMargeDroite
	 */
	public void setAncrageGaucheDroite(int pMargeGauche, int pMargeDroite) {
		setAncrageHorizontal(EnumAncrageHorizontal.GAUCHE_ET_DROITE);
		this.margeGauche = pMargeGauche;
		this.margeDroite = pMargeDroite;
		// With both margins set, the fixed width is cleared to 0.
		setTailleX(0);
	}

	public Component getComponent() {
		return composant;
	}

	/**
	 * Replaces the wrapped Swing component; the name and positioning are kept.
	 */
	public void setComponent(Component composant) {
		this.composant = composant;
	}

	public int getPositionX() {
		return positionX;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public int getMargeGauche() {
		return margeGauche;
	}

	public void setMargeGauche(int margeGauche) {
		this.margeGauche = margeGauche;
	}

	public int getMargeDroite() {
		return margeDroite;
	}

	public void setMargeDroite(int margeDroite) {
		this.margeDroite = margeDroite;
	}

	public int getMargeHaut() {
		return margeHaut;
	}

	public void setMargeHaut(int margeHaut) {
		this.margeHaut = margeHaut;
	}

	public int getMargeBas() {
		return margeBas;
	}

	public void setMargeBas(int margeBas) {
		this.margeBas = margeBas;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public EnumAncrageHorizontal getAncrageHorizontal() {
		return ancrageHorizontal;
	}

	public void setAncrageHorizontal(EnumAncrageHorizontal ancrageHorizontal) {
		this.ancrageHorizontal = ancrageHorizontal;
	}

	public EnumAncrageVertical getAncrageVertical() {
		return ancrageVertical;
	}

	/**
	 * No helper sets vertical margins together with the anchor, so set margeHaut and margeBas
	 * separately.
	 */
	public void setAncrageVertical(EnumAncrageVertical pAncrageVertical) {
		this.ancrageVertical = pAncrageVertical;
	}

	public int getTailleY() {
		return tailleY;
	}

	public void setTailleY(int tailleY) {
		this.tailleY = tailleY;
	}

	public int getTailleX() {
		return tailleX;
	}

	public void setTailleX(int tailleX) {
		this.tailleX = tailleX;
	}

}
