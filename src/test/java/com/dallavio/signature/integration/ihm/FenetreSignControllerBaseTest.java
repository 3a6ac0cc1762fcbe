/*
 * Checks on Linux that the certificate arrays built by the controller have as many entries as the
 * matching loader holds certificate infos: PKCS7 against loader, EBICSTS against loaderAnc.
 */
package com.dallavio.signature.integration.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dallavio.signature.UtilsOS;
import com.dallavio.signature.integration.parameter.JnlpParameter.EnumTypeSignature;

import org.junit.jupiter.api.Test;

class FenetreSignControllerBaseTest {

	@Test
	void lesCertificatsDesJetonsSontChargesSousLinux() {
		// On other systems the test is skipped rather than failed.
		assumeTrue(UtilsOS.is_OS_LINUX);
		// The actions are left empty; only certificate loading is exercised.
		FenetreSignControllerBase controleur = new FenetreSignControllerBase() {
			public void actionConfig() { }
			public void actionAnnuler() { }
			public void actionQuitter() { }
		};
		assertEquals(controleur.buildListCertificats("*", EnumTypeSignature.PKCS7).length, controleur.loader.getListCertificatInfo().size());
		assertEquals(controleur.buildListCertificatsAnc("*", EnumTypeSignature.EBICSTS).length, controleur.loaderAnc.getListCertificatInfo().size());
	}

}
