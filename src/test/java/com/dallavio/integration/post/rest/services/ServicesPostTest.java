/*
 * Runs the program's services from start to finish against a separate HTTP server process. The
 * server gets a free port, the deposit directory, the accepted token "jeton", and a directory
 * where it writes each request it receives as a numbered file. Each test builds parameters with
 * jnlp(), downloads deposits through ServicePostTelecharger, signs or sends certificates, then
 * reads only the files written since the previous check. It verifies each signature with Bouncy
 * Castle or java.security. While the class runs, user.home points to a temporary directory that
 * holds the saved configuration and the downloads.
 */
package com.dallavio.integration.post.rest.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.certificat.loader.CertificatsDeTest;
import com.dallavio.integration.post.app.JnlpParameterPOST;
import com.dallavio.integration.post.controller.DepotASigner;
import com.dallavio.lot.BordereauParLot;
import com.dallavio.signature.SignatureEBICS;
import com.dallavio.signature.integration.ApplicationConfig;
import com.dallavio.signature.integration.ApplicationConfigPersistance;
import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.gstfichierasign.GestionFichierASignerException;
import com.dallavio.utils.FNomFichier;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Les travaux du programme, par ses services, contre le stand-in du serveur (stubs/ServeurPost.java).
 */
class ServicesPostTest {

	/**
	 * The server serves deposits from here, and the checks compare against N.html for PKCS7 and
	 * N.dat for EBICS.
	 */
	static final Path DEPOTS = Path.of("stubs/depots");

	@TempDir
	static Path home;
	static String homeInitial;
	static Process serveur;
	static String url;
	static Path recus;
	/**
	 * Files already returned by nouveauxEnregistrements, shared by every test so that each test
	 * sees only its own requests.
	 */
	static Set<Path> dejaLus = new HashSet<>();
	static CertificatInfo ancien;
	static CertificatInfo nouveau;

	@BeforeAll
	static void demarrer() throws Exception {
		// The original user.home is kept so arreter can restore it.
		homeInitial = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		ApplicationConfig config = new ApplicationConfig();
		config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_NONE);
		ApplicationConfigPersistance.SauverApplicationConfig(config);

		int port;
		// Binding port 0 lets the system choose a free port, which is then released and passed to
		// the server.
		try (ServerSocket libre = new ServerSocket(0)) {
			port = libre.getLocalPort();
		}
		recus = home.resolve("recus");
		// The server source file is run with the JDK's own java executable; stderr is merged into
		// stdout so that a single reader sees everything.
		serveur = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ServeurPost.java",
				String.valueOf(port), DEPOTS.toString(), "jeton", recus.toString()).redirectErrorStream(true).start();
		BufferedReader sortie = new BufferedReader(new InputStreamReader(serveur.getInputStream()));
		String ligne = sortie.readLine();
		// readLine blocks until the server prints its first line, and a line starting with
		// "ServeurPost" shows it is ready.
		assertTrue(ligne != null && ligne.startsWith("ServeurPost"), ligne);
		// A background thread keeps reading the remaining output so the server never blocks on a
		// full pipe.
		new Thread(() -> sortie.lines().forEach(l -> { })).start();
		url = "http://127.0.0.1:" + port;

		KeyStore magasin = CertificatsDeTest.magasin();
		KeyPair paire = CertificatsDeTest.paire(2048);
		// Two certificates share a name and authority but have different keys: "ancien" signs, and
		// "nouveau" is the certificate sent in renewal.
		ancien = CertificatsDeTest.ajouter(magasin, "ancien", paire, CertificatsDeTest.certificat(paire, "Jean Dupont", "jean@dallavio.test", "AC Test"));
		paire = CertificatsDeTest.paire(2048);
		nouveau = CertificatsDeTest.ajouter(magasin, "nouveau", paire, CertificatsDeTest.certificat(paire, "Jean Dupont", "jean@dallavio.test", "AC Test"));
	}

	@AfterAll
	static void arreter() {
		// Stops the server and restores the original home directory.
		serveur.destroy();
		System.setProperty("user.home", homeInitial);
	}

	static JnlpParameterPOST jnlp(String type, String paddings, String action, String ids, String options, String jeton) throws Exception {
		JnlpParameterPOST param = new JnlpParameterPOST();
		// With action "-", the deposit signature URL is used and the certificate URL is "-".
		// Otherwise signatures go to /certificats/signature and the certificate URL carries
		// certificatAction=action.
		param.Initialiser(new String[] { "0", "*", type, paddings,
				url + (action.equals("-") ? "/depots/{idDepot}/signature" : "/certificats/signature"),
				url + "/depots/{idDepot}/donnees", url + "/depots/{idDepot}/bordereau",
				action.equals("-") ? "-" : url + "/certificats?certificatAction=" + action, ids, "true", "fr", jeton, options,
				"1.0.0", url + "/lots/signatures", url + "/lots/bordereaux", url + "/lots/donnees" });
		return param;
	}

	static List<DepotASigner> telecharger(JnlpParameterPOST param) throws Exception {
		FNomFichier repertoire = new FNomFichier();
		// Downloads land under the temporary home.
		repertoire.setRepertoire(home.resolve("Dallavio/AppSignature/Signatures").toString());
		return new ServicePostTelecharger(repertoire, 2).TelechargerFichiersDepots(param);
	}

	/** Les fichiers que le serveur a enregistrés depuis l'appel précédent, dans leur ordre d'arrivée. */
	static List<Path> nouveauxEnregistrements() throws Exception {
		try (Stream<Path> fichiers = Files.list(recus)) {
			// Files are sorted by their numeric prefix, because a string sort would put "10-..."
			// before "2-...".
			List<Path> nouveaux = fichiers.filter(f -> !dejaLus.contains(f) && f.toString().endsWith(".json"))
					.sorted((a, b) -> Integer.compare(numero(a), numero(b))).collect(Collectors.toList());
			// The returned files are recorded so that the next call returns only later ones.
			dejaLus.addAll(nouveaux);
			return nouveaux;
		}
	}

	static int numero(Path f) {
		// For "12-signature-1.json", the part before the first '-' gives 12.
		return Integer.parseInt(f.getFileName().toString().split("-")[0]);
	}

	static JsonObject lire(Path f) throws Exception {
		return Json.createReader(Files.newInputStream(f)).readObject();
	}

	static byte[] base64(JsonObject o, String cle) {
		return Base64.getDecoder().decode(o.getString(cle));
	}

	static void verifierCMS(JsonObject message, int idDepot, CertificatInfo cert) throws Exception {
		CMSSignedData cms = new CMSSignedData(base64(message, "signature"));
		// The signed content must be embedded in the CMS and equal to the deposit's HTML file,
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(DEPOTS.resolve(idDepot + ".html")), (byte[]) cms.getSignedContent().getContent());
		SignerInformation signataire = cms.getSignerInfos().getSigners().iterator().next();
		// Verifies the first signer with the public key of the certificate that was supposed to
		// sign.
		assertTrue(signataire.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert.getCertificat())));
		assertTrue(new String(base64(message, "certificatPem")).contains("BEGIN CERTIFICATE"));
	}

	/** Signature EBICS : SHA256withRSA sur les données sans leurs CR, LF et 0x1A. */
	static void verifierEBICS(JsonObject message, byte[] donnees, CertificatInfo cert) throws Exception {
		ByteArrayOutputStream nettoyees = new ByteArrayOutputStream();
		for (byte b : donnees) {
			// CR, LF and 0x1A bytes are dropped before verifying, as the signature is expected to
			// cover the data without them.
			if (b != 0x0d && b != 0x0a && b != 0x1a) {
				nettoyees.write(b);
			}
		}
		byte[] signature = base64(message, "signature");
		byte[] complete = new byte[256];
		// Left-pads the signature with zero bytes to 256 bytes, the size of a 2048-bit RSA
		// signature; a 255-byte value is copied from offset 1.
		System.arraycopy(signature, 0, complete, 256 - signature.length, signature.length);
		Signature verif = Signature.getInstance("SHA256withRSA");
		verif.initVerify(cert.getCertificat().getPublicKey());
		verif.update(nettoyees.toByteArray());
		assertTrue(verif.verify(complete));
		// The certificate sent alongside must be the one that signed.
		assertEquals(cert.getCertificat(), certificatPem(message));
	}

	static X509Certificate certificatPem(JsonObject message) throws Exception {
		// Parses the decoded certificatPem as an X.509 certificate.
		return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(base64(message, "certificatPem")));
	}

	@Test
	void signaturePKCS7DepotParDepot() throws Exception {
		JnlpParameterPOST param = jnlp("PKCS7", "PADDING_NON_PRESENT", "-", "1,2", "-", "jeton");
		// The number 2 matters only for batches; here there is one request per deposit.
		new ServicePostPKCS7(param, 2).signerEtEnvoyerDepots(telecharger(param), ancien);

		List<Path> recu = nouveauxEnregistrements();
		// Deposits are sent one request each, in id order.
		assertEquals(List.of("signature-1.json", "signature-2.json"), noms(recu));
		verifierCMS(lire(recu.get(0)), 1, ancien);
		verifierCMS(lire(recu.get(1)), 2, ancien);
	}

	@Test
	void signaturePKCS7ParLot() throws Exception {
		JnlpParameterPOST param = jnlp("PKCS7", "PADDING_NON_PRESENT", "-", "1,2,3", "SIGNATURE_PAR_LOT", "jeton");
		new ServicePostPKCS7(param, 2).signerEtEnvoyerDepots(telecharger(param), ancien);

		// deux dépôts par lot
		List<Path> recu = nouveauxEnregistrements();
		// With 2 given to ServicePostPKCS7, three deposits arrive as two lot.json requests.
		assertEquals(List.of("lot.json", "lot.json"), noms(recu));
		List<JsonValue> signatures = new ArrayList<>(lire(recu.get(0)).getJsonArray("listeSignatures"));
		signatures.addAll(lire(recu.get(1)).getJsonArray("listeSignatures"));
		for (int i = 0; i < 3; i++) {
			// Joining both lots must give ids 1, 2 and 3, in that order.
			assertEquals(i + 1, signatures.get(i).asJsonObject().getInt("idDepot"));
			verifierCMS(signatures.get(i).asJsonObject().getJsonObject("infosSignature"), i + 1, ancien);
		}
	}

	@Test
	void signatureEBICSDepotParDepot() throws Exception {
		// EBICS TS needs one padding per deposit; PADDING_DEBUT is read as PADDING_LEFT.
		JnlpParameterPOST param = jnlp("EBICSTS", "PADDING_DEBUT,PADDING_NON_PRESENT", "-", "1,2", "-", "jeton");
		List<DepotASigner> depots = telecharger(param);
		assertEquals(SignatureEBICS.enumPaddingType.PADDING_LEFT, depots.get(0).getPadding());
		assertEquals(SignatureEBICS.enumPaddingType.PADDING_NONE, depots.get(1).getPadding());
		assertTrue(depots.get(0).getFichierASigner().isZipFile());
		new ServicePostEBICS(param, 2).signerEtEnvoyerDepots(depots, ancien);

		List<Path> recu = nouveauxEnregistrements();
		assertEquals(List.of("signature-1.json", "signature-2.json"), noms(recu));
		// The signature is sent at its full 256 bytes.
		assertEquals(256, base64(lire(recu.get(0)), "signature").length);
		// EBICS signatures cover the raw .dat data, not the HTML.
		verifierEBICS(lire(recu.get(0)), Files.readAllBytes(DEPOTS.resolve("1.dat")), ancien);
		verifierEBICS(lire(recu.get(1)), Files.readAllBytes(DEPOTS.resolve("2.dat")), ancien);
	}

	@Test
	void signatureEBICSParLot() throws Exception {
		JnlpParameterPOST param = jnlp("EBICSTS", "PADDING_DEBUT,PADDING_DEBUT,PADDING_DEBUT", "-", "3,1,2", "SIGNATURE_PAR_LOT", "jeton");
		// With 5, all three deposits fit in a single lot.
		new ServicePostEBICS(param, 5).signerEtEnvoyerDepots(telecharger(param), ancien);

		List<Path> recu = nouveauxEnregistrements();
		assertEquals(List.of("lot.json"), noms(recu));
		List<JsonValue> signatures = lire(recu.get(0)).getJsonArray("listeSignatures");
		assertEquals(3, signatures.size());
		for (JsonValue signature : signatures) {
			int id = signature.asJsonObject().getInt("idDepot");
			verifierEBICS(signature.asJsonObject().getJsonObject("infosSignature"), Files.readAllBytes(DEPOTS.resolve(id + ".dat")), ancien);
		}
		// The lot keeps the order of the ids given, so 3 comes first.
		assertEquals(3, signatures.get(0).asJsonObject().getInt("idDepot"));
	}

	@Test
	void annulation() throws Exception {
		JnlpParameterPOST param = jnlp("EBICSTS", "PADDING_FIN,PADDING_FIN", "-", "1,2", "ANNULATION", "jeton");
		// Cancelling sends one annulation request per deposit, with "-1" in place of a signature.
		new ServicePostEBICS(param, 5).annuler(telecharger(param));

		List<Path> recu = nouveauxEnregistrements();
		assertEquals(List.of("annulation-1.json", "annulation-2.json"), noms(recu));
		assertEquals("-1", lire(recu.get(0)).getString("signature"));
	}

	@Test
	void enrolementTS() throws Exception {
		// Enrolment sends only the certificate; assertCertificat checks that certificatPem is the
		// only key.
		new ServicePostEBICS(jnlp("EBICSTS", "", "ENROLEMENT", "-", "-", "jeton"), 5).enrollerCertificatTS(nouveau);

		List<Path> recu = nouveauxEnregistrements();
		assertEquals(List.of("certificat.json"), noms(recu));
		assertCertificat(lire(recu.get(0)), nouveau);
	}

	@Test
	void enrolementH3K() throws Exception {
		new ServicePostEBICS(jnlp("H3K", "", "ENROLEMENT_H3K", "-", "-", "jeton"), 5).enrollerCertificatH3K(nouveau);
		// H3K enrolment sends the certificate and then an orderData signed by that same
		// certificate.
		verifierCertificatEtOrderData(nouveau, nouveau);
	}

	@Test
	void renouvellementTS() throws Exception {
		new ServicePostEBICS(jnlp("EBICSTS", "", "RENOUVELLEMENT", "-", "-", "jeton"), 5).renouvellerCertificatTS(nouveau, ancien);
		// le nouveau certificat est envoyé, l'orderData signé par l'ancien
		verifierCertificatEtOrderData(nouveau, ancien);
	}

	@Test
	void renouvellementHCA() throws Exception {
		// The non-TS renewal sends the current certificate and signs with it.
		new ServicePostEBICS(jnlp("HCA", "", "RENOUVELLEMENT", "-", "-", "jeton"), 5).renouvellerCertificatNonTS(ancien);
		verifierCertificatEtOrderData(ancien, ancien);
	}

	@Test
	void revocation() throws Exception {
		// Revocation sends the certificate and an orderData signed by that same certificate.
		new ServicePostEBICS(jnlp("EBICSTS", "", "REVOCATION", "-", "-", "jeton"), 5).revoquerCertificatTS(ancien);
		verifierCertificatEtOrderData(ancien, ancien);
	}

	@Test
	void uneReponseRefuseeOuUnDepotManquantArreteLeTravail() throws Exception {
		// jeton refusé : ni téléchargement, ni signature, ni certificat
		assertThrows(GestionFichierASignerException.class, () -> telecharger(jnlp("PKCS7", "", "-", "1", "-", "mauvais")));
		// The download uses a good token, so that the signing step alone meets the refused token.
		List<DepotASigner> depots = telecharger(jnlp("PKCS7", "", "-", "1", "-", "jeton"));
		assertThrows(ServicePostSignException.class, () -> new ServicePostPKCS7(jnlp("PKCS7", "", "-", "1", "-", "mauvais"), 5).signerEtEnvoyerDepots(depots, ancien));
		assertThrows(ServicePostSignException.class, () -> new ServicePostEBICS(jnlp("EBICSTS", "", "REVOCATION", "-", "-", "mauvais"), 5).revoquerCertificatTS(ancien));
		// dépôt inconnu du serveur, seul ou dans un lot
		assertThrows(GestionFichierASignerException.class, () -> telecharger(jnlp("EBICSTS", "PADDING_FIN", "-", "9", "-", "jeton")));
		assertThrows(GestionFichierASignerException.class, () -> telecharger(jnlp("PKCS7", "", "-", "1,9", "SIGNATURE_PAR_LOT", "jeton")));
		// No failed step may have left a request recorded on the server.
		assertEquals(List.of(), nouveauxEnregistrements());
	}

	@Test
	void unCertificatOuUneSignatureManquantArreteLeTravail() throws Exception {
		// certificat dont la clé ne se retrouve plus (jeton retiré)
		CertificatInfo retire = new CertificatInfo(null, ancien.getCertificat(), "", "ancien", "ancien");
		JnlpParameterPOST pkcs7 = jnlp("PKCS7", "", "-", "1", "-", "jeton");
		List<DepotASigner> depots = telecharger(pkcs7);
		assertThrows(ServicePostSignException.class, () -> new ServicePostPKCS7(pkcs7, 5).signerEtEnvoyerDepots(depots, retire));
		JnlpParameterPOST ebics = jnlp("EBICSTS", "PADDING_FIN", "-", "1", "-", "jeton");
		List<DepotASigner> depotsEbics = telecharger(ebics);
		assertThrows(ServicePostSignException.class, () -> new ServicePostEBICS(ebics, 5).signerEtEnvoyerDepots(depotsEbics, retire));
		assertThrows(ServicePostSignException.class, () -> new ServicePostEBICS(jnlp("EBICSTS", "", "ENROLEMENT", "-", "-", "jeton"), 5).enrollerCertificatTS(retire));
		// document à signer disparu : aucune signature
		Files.deleteIfExists(depots.get(0).getFileFichierASigner().toPath());
		assertThrows(ServicePostSignException.class, () -> new ServicePostPKCS7(pkcs7, 5).signerEtEnvoyerDepots(depots, ancien));
		// Files.delete throws if the file is already missing, unlike the deleteIfExists call
		// above.
		Files.delete(depotsEbics.get(0).getFileFichierASigner().toPath());
		assertThrows(ServicePostSignException.class, () -> new ServicePostEBICS(ebics, 5).signerEtEnvoyerDepots(depotsEbics, ancien));
		assertEquals(List.of(), nouveauxEnregistrements());
	}

	@Test
	void unFichierTelechargeQuiNePeutEtreEcritEstUnEchec() {
		// The target sits in a directory that doesn't exist, so the download can't be written, and
		// the expected response code is -2.
		ClientRestReponsePost reponse = new ServicePostREST().TelechargerFichier(url + "/depots/1/donnees", "jeton", "application/zip",
				home.resolve("absent/depot").toFile());
		assertEquals(-2, reponse.getCode());
	}

	@Test
	void lesBordereauxDUnLotGardentLeursAccents() {
		List<BordereauParLot> bordereaux = new ServiceFichiersBordereauxParLot()
				.GenererBordereauxParLot("{\"bordereaux\":[{\"idDepot\":4,\"bordereau\":\"Dépôt n° 4 : 1250,00 €\"}]}");
		assertEquals("Dépôt n° 4 : 1250,00 €", bordereaux.get(0).getBordereau());
	}

	static List<String> noms(List<Path> fichiers) {
		// Strips the server's numeric prefix, so "12-lot.json" becomes "lot.json".
		return fichiers.stream().map(f -> f.getFileName().toString().replaceFirst("^\\d+-", "")).collect(Collectors.toList());
	}

	static void assertCertificat(JsonObject message, CertificatInfo cert) throws Exception {
		// The message must contain exactly one key, certificatPem.
		assertEquals(Arrays.asList("certificatPem"), new ArrayList<>(message.keySet()));
		assertEquals(cert.getCertificat(), certificatPem(message));
	}

	static void verifierCertificatEtOrderData(CertificatInfo envoye, CertificatInfo signataire) throws Exception {
		List<Path> recu = nouveauxEnregistrements();
		assertEquals(2, recu.size());
		// The certificate request's number also names the signature file and the orderData file
		// the server saved for it.
		int certificat = numero(recu.get(0));
		assertEquals(List.of("certificat.json", "signature-certificat-" + certificat + ".json"), noms(recu));
		assertCertificat(lire(recu.get(0)), envoye);
		// The orderData saved as "<n>-certificat.orderData" must verify against the signature,
		// using the expected signer's key.
		verifierEBICS(lire(recu.get(1)), Files.readAllBytes(recus.resolve(certificat + "-certificat.orderData")), signataire);
	}

}
