/*
 * Checks the Swing component builders and GroupComposants layout inside a real window. Both tests
 * are skipped rather than failed when no display is available. The layout test places a label on
 * one row and a centred label on the next. It then checks the second label's bounds and that a
 * second redraw leaves the first label where it was.
 */
package com.dallavio.composant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class GroupComposantsTest {

	@Test
	void lesChampsSontCreesAvecLeurValeur() {
		// assumeFalse marks the test as skipped in a headless environment instead of letting the
		// window creation fail.
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals("proxy.local", ((JTextField) ComposantBuilder.creerInput("proxyUrl", "proxy.local", 60).getComponent()).getText());
		assertEquals("secret", new String(((JPasswordField) ComposantBuilder.creerInputPassword("proxyMdp", "secret", 60).getComponent()).getPassword()));
	}

	@Test
	void unGroupeRedessineGardeSesPositions() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The window is disposed in finally, so a failed assertion doesn't leave it open.
		FenetreBase fenetre = new FenetreBase(FenetreBase.enumPositionFenetre.CENTRER);
		try {
			GroupComposants group = new GroupComposants(fenetre, "group");
			group.initPositionInitial(20);
			group.ajouterLigne(30);
			Composant gauche = ComposantBuilder.creerLabel("gauche", "Gauche");
			gauche.setAncrageGauche(10, 100);
			group.ajouterComposant(gauche);
			group.ajouterLigne();
			// centré, sans hauteur donnée : la hauteur par défaut
			Composant centre = ComposantBuilder.creerLabel("centre", "Centre");
			centre.setAncrageHorizontal(Composant.EnumAncrageHorizontal.CENTRER);
			centre.setTailleX(100);
			group.ajouterComposant(centre);

			group.redraw();
			Rectangle position = gauche.getComponent().getBounds();
			// The second row sits 30 below the first label, and the centred label, given no
			// height, gets a height of 30.
			assertEquals(new Rectangle(150, position.y + 30, 100, 30), centre.getComponent().getBounds());
			group.redraw();
			// A second redraw must give the same bounds, not shift components further.
			assertEquals(position, gauche.getComponent().getBounds());
		}
		finally {
			fenetre.dispose();
		}
	}

}
