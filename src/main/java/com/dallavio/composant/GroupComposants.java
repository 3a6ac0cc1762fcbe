/*
 * Places named Composant entries on the owning window's shared panel, row by row. Each added
 * component goes straight onto the panel, and buttons, combo boxes, check boxes and radio buttons
 * get the window as their ActionListener, so the window must implement it. Row-break markers added
 * by ajouterLigne split the list; redraw walks the list in insertion order, computing each
 * component's y from the rows so far and its x from its horizontal anchor. The name-based
 * accessors look entries up and cast them to the Swing type the caller expects.
 */
package com.dallavio.composant;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class GroupComposants {

	private String nom;

	// On garde les composants et les infos qui nous intéresse
	private ListComposant listComposants = new ListComposant();

	// Position du group
	private int positionDebutX = 10;
	/**
	 * Added to every y computed by redraw.
	 */
	private int positionDebutY = 10;

	// Marge entre les composants
	private int margeEntreComposant = 0;

	private int hauteurLigneActuel = 0;
	private int positionActuelX = 0;
	/**
	 * Starting y of the first row, set by initPositionInitial; redraw advances it while drawing
	 * and restores it at the end.
	 */
	private int positionActuelY = 0;

	// Fenetre du group de composant
	private int longueurDefautComposant = 200;
	/**
	 * Height used for any component whose tailleY is 0.
	 */
	private int hauteurDefautComposant = 30;
	/**
	 * Group width used by the horizontal anchors; starts at the window's requested inner width.
	 */
	private int longueurGroup = 0;
	private int hauteurGroup = 0;

	private int nbrLigne = 0;

	private JPanel panel = null;
	private FenetreBase fenetre = null;

	public GroupComposants(FenetreBase pFen, String pNom) {
		this.fenetre = pFen;
		this.nom = pNom;

		// The panel comes from the window, which creates it during construction, so it is already
		// set here.
		this.panel = pFen.getPanel();

		this.longueurGroup = pFen.getTailleX();
		this.hauteurGroup = pFen.getTailleY();
	}

	public void setSize(int pTailleX, int pTailleY) {
		this.longueurGroup = pTailleX;
		this.hauteurGroup = pTailleY;
	}

	public void initPositionInitial(int posY) {
		positionActuelY = posY;
	}

	/**
	 * A name already present is added again, but lookups by name return the first entry. JButton,
	 * JComboBox, JCheckBox and JRadioButton share no subclass line, so each component gets at most
	 * one listener.
	 */
	public void ajouterComposant(Composant pComposant) {
		Component c = pComposant.getComponent();
		listComposants.add(pComposant.getNom(), pComposant);

		if (c instanceof JButton) {
			((JButton) c).addActionListener((ActionListener) fenetre);
		}
		if (c instanceof JComboBox) {
			((JComboBox) c).addActionListener((ActionListener) fenetre);
		}
		if (c instanceof JCheckBox) {
			((JCheckBox) c).addActionListener((ActionListener) fenetre);
		}
		if (c instanceof JRadioButton) {
			((JRadioButton) c).addActionListener((ActionListener) fenetre);
		}

		// Added at once with no bounds; it is positioned only when redraw runs.
		panel.add(c);
	}

	public void ajouterLigne() {
		// nbrLigne makes the marker names unique (ligne0, ligne1, ...); markers are listed for
		// layout but never added to the panel.
		Composant ligne = ComposantBuilder.creerLigne("ligne" + Integer.toString(nbrLigne++));
		ligne.setTailleY(0);
		listComposants.add(ligne.getNom(), ligne);
	}

	public void ajouterLigne(int pHauteur) {
		Composant ligne = ComposantBuilder.creerLigne("ligne" + Integer.toString(nbrLigne++));
		ligne.setTailleY(pHauteur);
		listComposants.add(ligne.getNom(), ligne);
	}

	/**
	 * Example with positionActuelY 0, positionDebutY 10 and margin 0: component A (tailleY 0) gets
	 * y 10 and row height 30, component B (tailleY 40) gets y 10 and row height 40, and a marker
	 * of height 5 moves positionActuelY to 45, so the next row starts at y 55. Components after
	 * the last marker do not move the row forward.
	 */
	public void redraw() {
		// chaque dessin repart de la position initiale du groupe
		int positionInitialeY = positionActuelY;
		int hauteurLigne = 0;
		for (Composant composant : listComposants.getListComposants()) {
			if (composant.getComponent() instanceof ComponentLigne) {
				// Moves to the next row by the tallest height of the row just ended, the margin
				// and the marker's own height.
				positionActuelY += hauteurLigne + margeEntreComposant + composant.getTailleY();
				hauteurLigne = 0;
			} else {
				if (composant.getTailleY() == 0) {
					hauteurLigne = hauteurDefautComposant;
				} else if (hauteurLigne < composant.getTailleY()) {
					hauteurLigne = composant.getTailleY();
				}

				Component c = composant.getComponent();

				int hauteur = 0;
				if (composant.getTailleY() > 0) {
					hauteur = composant.getTailleY();
				} else {
					hauteur = hauteurDefautComposant;
				}

				// Example with width 400: GAUCHE_ET_DROITE with margins 10 and 10 gives x 10 and
				// width 380; CENTRER with tailleX 200 gives x 100. Any other anchor leaves the
				// bounds as they were.
				if (Composant.EnumAncrageHorizontal.GAUCHE_ET_DROITE.equals(composant.getAncrageHorizontal())) {
					c.setBounds(composant.getMargeGauche(), this.positionDebutY + positionActuelY,
							longueurGroup - composant.getMargeGauche() - composant.getMargeDroite(), hauteur);
				} else if (Composant.EnumAncrageHorizontal.GAUCHE.equals(composant.getAncrageHorizontal())) {
					c.setBounds(composant.getMargeGauche(), this.positionDebutY + positionActuelY, composant.getTailleX(), hauteur);
				} else if (Composant.EnumAncrageHorizontal.DROITE.equals(composant.getAncrageHorizontal())) {
					c.setBounds(longueurGroup - composant.getMargeDroite() - composant.getTailleX(), this.positionDebutY + positionActuelY,
							composant.getTailleX(), hauteur);
				} else if (Composant.EnumAncrageHorizontal.CENTRER.equals(composant.getAncrageHorizontal())) {
					int marge = (longueurGroup - composant.getTailleX()) / 2;
					c.setBounds(marge, this.positionDebutY + positionActuelY, composant.getTailleX(), hauteur);
				}

				if (Composant.EnumAncrageVertical.HAUT.equals(composant.getAncrageVertical())) {

				}

			}
		}
		// Restoring the starting y lets redraw be called again with the same result.
		positionActuelY = positionInitialeY;
	}

	/**
	 * Returns null for an unknown name; the typed getters below throw ClassCastException when the
	 * component is not of the expected type.
	 */
	public Component getComponent(String pNom) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return null;
		}

		return composant.getComponent();
	}

	public Composant getComposant(String pNom) {
		return listComposants.getComposant(pNom);
	}

	public JLabel getComposantText(String pNom) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return null;
		}

		return (JLabel) composant.getComponent();
	}

	public JComboBox getComposantComboBox(String pNom) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return null;
		}

		return (JComboBox) composant.getComponent();
	}

	public void setVisible(boolean pVisible) {
		// Row markers are in the list too, so their components are shown or hidden as well.
		for (Composant composant : listComposants.getListComposants()) {
			composant.getComponent().setVisible(pVisible);
		}
	}

	public void setEnable(boolean pEnable) {
		for (Composant composant : listComposants.getListComposants()) {
			composant.getComponent().setEnabled(pEnable);
		}
	}

	public String getInputValue(String pNom) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return null;
		}

		JTextField input = (JTextField) composant.getComponent();
		return input.getText();
	}
	public void setInputValue(String pNom, String pValeur) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return;
		}
		
		JTextField input = (JTextField) composant.getComponent();
		input.setText(pValeur);
	}
	
	/**
	 * JToggleButton covers both JCheckBox and JRadioButton; an unknown name reads as unchecked.
	 */
	public boolean getCheckValue(String pNom) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return false;
		}

		JToggleButton input = (JToggleButton) composant.getComponent();
		return input.isSelected();
	}
	public void setCheckValue(String pNom, boolean pChecked) {
		Composant composant = listComposants.getComposant(pNom);
		if (composant == null) {
			return;
		}
		
		JToggleButton input = (JToggleButton) composant.getComponent();
		input.setSelected(pChecked);
	}
	

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * @param nom the nom to set
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

}
