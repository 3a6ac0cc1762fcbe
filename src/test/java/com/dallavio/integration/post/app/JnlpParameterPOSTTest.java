/*
 * Builds the positional argument array that JnlpParameterPOST.Initialiser reads and checks what it
 * yields. It checks the context chosen from the certificate URL, the decoded filter, ids, paddings
 * and options, and the rejection of bad values. A last test wraps the same arguments in JNLP XML,
 * passes them through a JLabelDrag drop and reads them back with InitialiserByString.
 */
package com.dallavio.integration.post.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavio.integration.post.app.JnlpParameterPOST.enumTypeContexte;
import com.dallavio.signature.integration.ihm.JLabelDrag;
import com.dallavio.signature.integration.parameter.JnlpParameter.EnumTypeSignature;
import com.dallavio.signature.integration.parameter.JnlpParameterExeption;

import java.awt.datatransfer.StringSelection;
import java.util.Base64;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

class JnlpParameterPOSTTest {

	/**
	 * The array has seventeen positions. Index 1 is the certificate filter, 2 the signature type
	 * and 3 the paddings. 4 to 6 are the URLs holding {idDepot}, 7 is the certificate URL or "-",
	 * 8 the comma-separated deposit ids, 11 the token, 12 the options, and 14 to 16 the batch
	 * URLs.
	 */
	static String[] arguments(String type, String padding, String urlCert, String ids, String options) {
		return new String[] { "0", "*", type, padding, "http://127.0.0.1/depots/{idDepot}/signature",
				"http://127.0.0.1/depots/{idDepot}/donnees", "http://127.0.0.1/depots/{idDepot}/bordereau", urlCert, ids,
				"true", "fr", "jeton", options, "1.0.0", "http://127.0.0.1/lots/signatures", "-", "http://127.0.0.1/lots/donnees" };
	}

	static JnlpParameterPOST initialiser(String[] args) throws JnlpParameterExeption {
		JnlpParameterPOST param = new JnlpParameterPOST();
		param.Initialiser(args);
		return param;
	}

	@Test
	void leContexteDependDeLUrlDuCertificat() throws Exception {
		String url = "http://127.0.0.1/certificats?certificatAction=";
		// With "-" as the certificate URL, the context is SIGNATURE.
		assertEquals(enumTypeContexte.SIGNATURE, initialiser(arguments("PKCS7", "", "-", "1", "-")).getTypeContexte());
		// The value after certificatAction= picks the context of the same name.
		assertEquals(enumTypeContexte.ENROLEMENT_H3K, initialiser(arguments("H3K", "", url + "ENROLEMENT_H3K", "1", "-")).getTypeContexte());
		assertEquals(enumTypeContexte.RENOUVELLEMENT, initialiser(arguments("EBICSTS", "PADDING_FIN", url + "RENOUVELLEMENT", "1", "-")).getTypeContexte());
		assertEquals(enumTypeContexte.REVOCATION, initialiser(arguments("EBICSTS", "PADDING_FIN", url + "REVOCATION", "1", "-")).getTypeContexte());
		assertEquals(enumTypeContexte.ENROLEMENT, initialiser(arguments("EBICSTS", "PADDING_FIN", url + "ENROLEMENT", "1", "-")).getTypeContexte());
	}

	@Test
	void lesArgumentsEtLesOptionsSontLus() throws Exception {
		// The filter is passed Base64-encoded, and getFiltreCertificats returns the decoded text.
		String filtre = Base64.getEncoder().encodeToString("Jean Dupont,AC Test,jean@test.fr".getBytes());
		String[] args = arguments("EBICSTS", "PADDING_DEBUT,PADDING_NON_PRESENT", "-", "4,7", "VALIDATION_AUTOMATIQUE,ANNULATION,SIGNATURE_PAR_LOT");
		// Replaces the "*" filter at index 1.
		args[1] = filtre;
		JnlpParameterPOST param = initialiser(args);

		assertEquals(EnumTypeSignature.EBICSTS, param.getTypeSignature());
		assertEquals("Jean Dupont,AC Test,jean@test.fr", param.getFiltreCertificats());
		assertEquals(List.of("4", "7"), param.getListIdDepot());
		// The padding names are translated: PADDING_DEBUT becomes PADDING_LEFT and
		// PADDING_NON_PRESENT becomes PADDING_NONE, one per deposit 4 and 7.
		assertEquals(List.of("PADDING_LEFT", "PADDING_NONE"), param.getListPadding());
		assertEquals("jeton", param.getTokenAuthentification());
		assertTrue(param.isViewDataToSign());
		assertTrue(param.isValidationAutomatique());
		assertTrue(param.isModeAnnulation());
		assertTrue(param.isSignatureParLot());
		// DRAG_AND_DROP is not among the options given, so this mode stays off.
		assertFalse(param.isModeDragAndDrop());
		assertEquals("http://127.0.0.1/lots/signatures", param.getUrlRetourSignParLot());
		// A "-" URL comes back as "-", not as null.
		assertEquals("-", param.getUrlRetourBordParLot());
	}

	@Test
	void desArgumentsErronesSontRefuses() throws Exception {
		// An unknown signature type is refused.
		assertThrows(JnlpParameterExeption.class, () -> initialiser(arguments("FOO", "", "-", "1", "-")));
		// An unknown padding name is refused.
		assertThrows(JnlpParameterExeption.class, () -> initialiser(arguments("EBICSTS", "PADDING_MILIEU", "-", "1", "-")));
		// en EBICS TS, un padding par dépôt
		assertThrows(JnlpParameterExeption.class, () -> initialiser(arguments("EBICSTS", "PADDING_FIN", "-", "1,2", "-")));
		// A single argument is not enough to start work and is refused.
		assertThrows(JnlpParameterExeption.class, () -> initialiser(new String[] { "0" }));
		// le code et le message d'erreur seuls ne lancent aucun travail
		assertFalse(initialiser(new String[] { "1", "Erreur de la plateforme" }).isInitialise());
	}

	@Test
	void unJnlpDeposeEstLuCommeParametres() throws Exception {
		// The argument elements of this JNLP carry the same values as arguments() produces.
		StringBuilder jnlp = new StringBuilder("<?xml version=\"1.0\"?>\n<jnlp spec=\"1.0+\">\n<application-desc>\n");
		for (String arg : arguments("PKCS7", "", "-", "3", "DRAG_AND_DROP")) {
			jnlp.append("  <argument>").append(arg).append("</argument>\n");
		}
		jnlp.append("</application-desc>\n</jnlp>");

		// The label's drop callback appends the dropped text to recu.
		JLabelDrag label = new JLabelDrag(new ImageIcon(), false, true);
		label.InitDragAndDrop("");
		StringBuilder recu = new StringBuilder();
		label.InitOnDropEvent(recu::append);
		// Simulates dropping the JNLP as plain text; importData must accept it.
		assertTrue(label.getTransferHandler().importData(new TransferHandler.TransferSupport(label, new StringSelection(jnlp.toString()))));

		JnlpParameterPOST param = new JnlpParameterPOST();
		// Parses the XML text into the same fields as the argument array.
		param.InitialiserByString(recu.toString());
		assertEquals(EnumTypeSignature.PKCS7, param.getTypeSignature());
		assertEquals(List.of("3"), param.getListIdDepot());
		assertEquals("http://127.0.0.1/depots/{idDepot}/donnees", param.getUrlGetData());
		assertTrue(param.isModeDragAndDrop());

		// A JNLP with no argument elements is refused.
		assertThrows(JnlpParameterExeption.class, () -> new JnlpParameterPOST().InitialiserByString("<jnlp></jnlp>"));
	}

}
