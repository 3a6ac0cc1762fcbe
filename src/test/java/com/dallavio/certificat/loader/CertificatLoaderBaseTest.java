/*
 * Fills one in-memory keystore with four key entries and one certificate-only entry, then runs
 * CertificatLoaderBase's filtering on it and compares the subject names that come out. An
 * anonymous subclass routes ChargerCertificats to ChargerCertificatsBase with the static keystore.
 * The filter string is "*" to keep everything, or comma-separated name, authority and mail, with
 * ';' separating alternatives. A signature type adds the compatibility template, and a last case
 * checks how escaped commas in names are returned.
 */
package com.dallavio.certificat.loader;

import static com.dallavio.certificat.loader.CertificatsDeTest.certificat;
import static com.dallavio.certificat.loader.CertificatsDeTest.paire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dallavio.certificat.loader.CertificatLoaderBase.enumFiltreTypeCert;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificatLoaderBaseTest {

	static KeyStore magasin;

	@BeforeAll
	static void preparerMagasin() throws Exception {
		magasin = CertificatsDeTest.magasin();
		KeyPair paire = paire(2048);
		ajouter("jean", paire, certificat(paire, "Jean Dupont", "jean@dallavio.test", "AC Un"));
		ajouter("marie", paire, certificat(paire, "Marie Curie", "marie@dallavio.test", "AC Deux"));
		// Expired from 400 to 10 days ago; PKCS7 loading must drop it.
		ajouter("jean-perime", paire, certificat(paire, "Jean Perime", "jean@dallavio.test", "AC Un", -400, -10, CertificatsDeTest.SIGNATURE, "SHA256withRSA"));
		KeyPair petite = paire(1024);
		// A 1024-bit key, which the EBICS TS template refuses.
		ajouter("jean-1024", petite, certificat(petite, "Jean Court", "jean@dallavio.test", "AC Un"));
		// A trusted certificate without a private key; it must never appear in the results.
		magasin.setCertificateEntry("ac", certificat(paire, "AC Un", "ac@dallavio.test", "AC Un"));
	}

	static void ajouter(String alias, KeyPair paire, java.security.cert.X509Certificate cert) throws Exception {
		// An empty password, the same one the test keystore uses internally whatever password it
		// is given.
		magasin.setKeyEntry(alias, paire.getPrivate(), "".toCharArray(), new Certificate[] { cert });
	}

	static Set<String> charger(String filtre, enumFiltreTypeCert type) {
		// Ignores the ConfigProvider and hands the shared test keystore to ChargerCertificatsBase.
		CertificatLoaderBase chargeur = new CertificatLoaderBase() {
			@Override
			public void ChargerCertificats(ConfigProvider pConfig, String pFiltre, enumFiltreTypeCert pType) {
				ChargerCertificatsBase(magasin, pFiltre, pType);
			}
		};
		chargeur.ChargerCertificats(new ConfigProvider(), filtre, type);
		// The names are gathered into a set, so the assertions don't depend on loading order.
		Set<String> noms = new TreeSet<>();
		for (CertificatInfo info : chargeur.getListCertificatInfo()) {
			noms.add(CertificatX509Utils.GetUtilisateur_Nom(info.getCertificat()));
		}
		return noms;
	}

	@Test
	void leFiltreRetientLesCertificatsDemandes() {
		// les certificats de confiance (sans clé) ne sont jamais proposés
		assertEquals(Set.of("Jean Court", "Jean Dupont", "Jean Perime", "Marie Curie"), charger("*", enumFiltreTypeCert.FILTRE_CERT_NONE));
		// nom, autorité et mail, sans tenir compte de la casse ; le mail peut être le rfc822Name
		assertEquals(Set.of("Jean Dupont"), charger("JEAN DUPONT,ac un,Jean@Dallavio.test", enumFiltreTypeCert.FILTRE_CERT_NONE));
		assertEquals(Set.of("Jean Dupont"), charger("Jean Dupont,AC Un,alias.jean@dallavio.test", enumFiltreTypeCert.FILTRE_CERT_NONE));
		// The right name under the wrong authority keeps nothing.
		assertEquals(Set.of(), charger("Jean Dupont,AC Deux", enumFiltreTypeCert.FILTRE_CERT_NONE));
		// This mail matches neither the subject address nor the rfc822Name.
		assertEquals(Set.of(), charger("Jean Dupont,AC Un,paul@dallavio.test", enumFiltreTypeCert.FILTRE_CERT_NONE));
		// plusieurs filtres séparés par ';'
		assertEquals(Set.of("Jean Dupont", "Marie Curie"), charger("Marie Curie,AC Deux;Jean Dupont,AC Un", enumFiltreTypeCert.FILTRE_CERT_NONE));
	}

	@Test
	void leGabaritDuTypeDeSignatureEcarteLesCertificatsIncompatibles() {
		// PKCS7 drops the expired Jean Perime but keeps the 1024-bit Jean Court.
		assertEquals(Set.of("Jean Court", "Jean Dupont", "Marie Curie"), charger("*", enumFiltreTypeCert.FILTRE_CERT_PKCS7));
		// EBICS TS does the reverse: it drops the 1024-bit key and keeps the expired certificate.
		assertEquals(Set.of("Jean Dupont", "Jean Perime", "Marie Curie"), charger("*", enumFiltreTypeCert.FILTRE_CERT_EBICSTS));
	}

	@Test
	void uneValeurEntreGuillemetsGardeSaVirgule() throws Exception {
		KeyPair paire = paire(1024);
		// In the X.500 strings the backslash escapes the comma, so the CN holds "Dupont, Jean";
		// the getters return such values wrapped in double quotes.
		X509Certificate cert = certificat(paire, "Dupont\\, Jean", "jean@dallavio.test", "AC Dallavio\\, SA");
		assertEquals("\"Dupont, Jean\"", CertificatX509Utils.GetUtilisateur_Nom(cert));
		assertEquals("\"AC Dallavio, SA\"", CertificatX509Utils.GetAutorite_Nom(cert));
	}

}
