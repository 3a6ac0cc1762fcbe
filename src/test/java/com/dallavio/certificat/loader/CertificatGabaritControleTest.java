/*
 * Checks CertificatGabaritControle's PKCS7 and EBICS TS compatibility tests against certificates
 * built by CertificatsDeTest. Each certificate changes one property from the defaults: validity
 * from one day ago to 365 days ahead, the SIGNATURE key usage, SHA256withRSA and a 2048-bit key.
 * The PKCS7 case accepts nonRepudiation alone and rejects a certificate with no key usage, with
 * encipherment only, or outside its validity. The EBICS TS case accepts three years of validity
 * and SHA1, and rejects five years, a 1024-bit key, encipherment only and SHA384.
 */
package com.dallavio.certificat.loader;

import static com.dallavio.certificat.loader.CertificatsDeTest.SIGNATURE;
import static com.dallavio.certificat.loader.CertificatsDeTest.certificat;
import static com.dallavio.certificat.loader.CertificatsDeTest.paire;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificatGabaritControleTest {

	/**
	 * One key pair is generated before all tests and reused by every certificate, except the
	 * 1024-bit case.
	 */
	static KeyPair paire;

	@BeforeAll
	static void preparer() throws Exception {
		paire = paire(2048);
	}

	@Test
	void gabaritPKCS7() throws Exception {
		assertTrue(CertificatGabaritControle.isCertificatCompatiblePKCS7(certificat(paire, "A", "a@t.fr", "AC")));
		// nonRepudiation alone is enough for PKCS7.
		assertTrue(CertificatGabaritControle.isCertificatCompatiblePKCS7(certificat(paire, "A", "a@t.fr", "AC", -1, 365, KeyUsage.nonRepudiation, "SHA256withRSA")));
		// A usage of 0 makes certificat() leave out the keyUsage extension entirely, and that is
		// refused.
		assertFalse(CertificatGabaritControle.isCertificatCompatiblePKCS7(certificat(paire, "A", "a@t.fr", "AC", -1, 365, 0, "SHA256withRSA")));
		assertFalse(CertificatGabaritControle.isCertificatCompatiblePKCS7(certificat(paire, "A", "a@t.fr", "AC", -1, 365, KeyUsage.keyEncipherment, "SHA256withRSA")));
		// Valid from 400 days ago until yesterday, so already expired.
		assertFalse(CertificatGabaritControle.isCertificatCompatiblePKCS7(certificat(paire, "A", "a@t.fr", "AC", -400, -1, SIGNATURE, "SHA256withRSA")));
		// Validity starts 10 days from now, so the certificate is not yet valid.
		assertFalse(CertificatGabaritControle.isCertificatCompatiblePKCS7(certificat(paire, "A", "a@t.fr", "AC", 10, 365, SIGNATURE, "SHA256withRSA")));
	}

	@Test
	void gabaritEBICSTS() throws Exception {
		// 365 * 3 = 1095 days is still within the limit.
		assertTrue(CertificatGabaritControle.isCertificatCompatibleEBICS_TS(certificat(paire, "A", "a@t.fr", "AC", -1, 365 * 3, SIGNATURE, "SHA256withRSA")));
		// SHA1withRSA is accepted for EBICS TS, though it is not a PKCS7 requirement here.
		assertTrue(CertificatGabaritControle.isCertificatCompatibleEBICS_TS(certificat(paire, "A", "a@t.fr", "AC", -1, 365, SIGNATURE, "SHA1withRSA")));
		// validité de plus de trois ans
		assertFalse(CertificatGabaritControle.isCertificatCompatibleEBICS_TS(certificat(paire, "A", "a@t.fr", "AC", -1, 365 * 5, SIGNATURE, "SHA256withRSA")));
		// The same defaults on a 1024-bit key are refused, while the 2048-bit pair passes.
		assertFalse(CertificatGabaritControle.isCertificatCompatibleEBICS_TS(certificat(paire(1024), "A", "a@t.fr", "AC")));
		assertFalse(CertificatGabaritControle.isCertificatCompatibleEBICS_TS(certificat(paire, "A", "a@t.fr", "AC", -1, 365, KeyUsage.keyEncipherment, "SHA256withRSA")));
		// SHA384withRSA is refused even with a valid usage and validity.
		assertFalse(CertificatGabaritControle.isCertificatCompatibleEBICS_TS(certificat(paire, "A", "a@t.fr", "AC", -1, 365, SIGNATURE, "SHA384withRSA")));
	}

}
