/*
 * Opens the signature window on a context holding one deposit and one certificate and counts
 * SIGNATURE_SIGNER notifications. On the event thread it selects the second entry of each combo
 * box and clicks "Valider" twice in a row. After a pause it expects exactly one signing
 * notification.
 */
package com.dallavio.integration.post.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.controller.DepotASigner;
import com.dallavio.integration.post.controller.FichierTelecharger;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FenetreSignatureTest {

	@Test
	void uneDoubleValidationNeSigneQuUneFois() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ObservableContext context = new ObservableContext();
		FichierTelecharger fichier = new FichierTelecharger(1, "depot", false);
		context.setListDepotsASigner(List.of(new DepotASigner(fichier, fichier)));
		// Only the alias and name are filled; the keystore and certificate are null.
		context.setListCertificatsSignatures(List.of(new CertificatInfo(null, null, "", "jean", "Jean Dupont")));
		AtomicInteger signatures = new AtomicInteger();
		// The observer counts only SIGNATURE_SIGNER notifications.
		context.addObserver((o, type) -> {
			if (ObservableContext.enumTypeNotification.SIGNATURE_SIGNER.equals(type)) {
				signatures.incrementAndGet();
			}
		});

		FenetreSignature fenetre = new FenetreSignature(context);
		try {
			// invokeAndWait runs the selections and both clicks on the Swing event thread, one
			// right after the other.
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : fenetre.getPanel().getComponents()) {
					if (c instanceof JComboBox) {
						((JComboBox<?>) c).setSelectedIndex(1);
					}
				}
				for (Component c : fenetre.getPanel().getComponents()) {
					if (c instanceof JButton && "Valider".equals(((JButton) c).getText())) {
						((JButton) c).doClick();
						((JButton) c).doClick();
					}
				}
			});
			// The pause lets any notification that arrives later from another thread be counted
			// before the assertion.
			Thread.sleep(1500);
			assertEquals(1, signatures.get());
		}
		finally {
			// The window is disposed even when the assertion fails.
			fenetre.dispose();
		}
	}

}
