/*
 * Makes RSA key pairs, X.509 v3 certificates and an in-memory keystore for the tests. Every
 * certificate is signed with its own subject's private key, although its issuer name is "CN=" plus
 * the given authority. magasin() wraps an ordinary PKCS12 store in a custom KeyStoreSpi whose load
 * does nothing, so loading it again keeps the entries already added. The wrapper reports the
 * SunRsaSign provider. ajouter stores a key with its certificate and returns the CertificatInfo
 * built on it.
 */
package com.dallavio.certificat.loader;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Certificats et magasin fabriqués pour les tests.
 */
public class CertificatsDeTest {

	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86400000.
	 */
	public static final long JOUR = 86400000L;
	/**
	 * The default key usage, which combines both signing bits.
	 */
	public static final int SIGNATURE = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
	/**
	 * A shared serial number, raised before each certificate so that certificates from one run
	 * don't share a serial.
	 */
	private static BigInteger serie = BigInteger.valueOf(0x1000);

	public static KeyPair paire(int bits) throws Exception {
		KeyPairGenerator generateur = KeyPairGenerator.getInstance("RSA");
		generateur.initialize(bits);
		return generateur.generateKeyPair();
	}

	/** Certificat de "CN=cn,EMAILADDRESS=mail" émis par "CN=ac", valable de debut à fin (en jours depuis maintenant). */
	public static X509Certificate certificat(KeyPair paire, String cn, String mail, String ac, int debut, int fin, int usage, String algo) throws Exception {
		// debut and fin are day offsets from now; with -1 and 365 the certificate runs from
		// 86400000 ms ago to 365 * 86400000 ms ahead. Because JOUR is a long, debut * JOUR is
		// computed in long arithmetic.
		long maintenant = System.currentTimeMillis();
		serie = serie.add(BigInteger.valueOf(0x10001));
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + ac), serie,
				new Date(maintenant + debut * JOUR), new Date(maintenant + fin * JOUR),
				new X500Name("EMAILADDRESS=" + mail + ",CN=" + cn + ",O=Dallavio"), paire.getPublic());
		// A usage of 0 leaves out the keyUsage extension, which lets tests build certificates that
		// have none.
		if (usage != 0) {
			// The key usage is marked critical.
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		}
		// Every certificate gets "alias." + mail as rfc822Name, so a mail filter can match it as
		// well as the subject EMAILADDRESS.
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.rfc822Name, "alias." + mail)));
		// algo chooses the signature algorithm, such as SHA1withRSA or SHA384withRSA in the
		// template tests.
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(algo).build(paire.getPrivate())));
	}

	public static X509Certificate certificat(KeyPair paire, String cn, String mail, String ac) throws Exception {
		return certificat(paire, cn, mail, ac, -1, 365, SIGNATURE, "SHA256withRSA");
	}

	/**
	 * Magasin en mémoire, comme un jeton : son chargement (load) garde ses entrées
	 * et son fournisseur sait signer en SHA256withRSA.
	 */
	public static KeyStore magasin() throws Exception {
		// load(null, null) initialises an empty PKCS12 store, which has to happen before any entry
		// is set.
		KeyStore contenu = KeyStore.getInstance("PKCS12");
		contenu.load(null, null);
		KeyStoreSpi spi = new KeyStoreSpi() {
			// The given password is ignored, and every key is stored and read with an empty one.
			public Key engineGetKey(String a, char[] p) throws java.security.NoSuchAlgorithmException, java.security.UnrecoverableKeyException {
				try { return contenu.getKey(a, "".toCharArray()); } catch (java.security.KeyStoreException e) { throw new IllegalStateException(e); }
			}
			// Each delegating method goes through appel, which turns the checked KeyStoreException
			// into an IllegalStateException.
			public Certificate[] engineGetCertificateChain(String a) { return appel(() -> contenu.getCertificateChain(a)); }
			public Certificate engineGetCertificate(String a) { return appel(() -> contenu.getCertificate(a)); }
			public Date engineGetCreationDate(String a) { return appel(() -> contenu.getCreationDate(a)); }
			public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { appel(() -> { contenu.setKeyEntry(a, k, "".toCharArray(), c); return null; }); }
			// Keys given as encoded bytes are not supported, and neither is storing the keystore
			// to a stream.
			public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
			public void engineSetCertificateEntry(String a, Certificate c) { appel(() -> { contenu.setCertificateEntry(a, c); return null; }); }
			public void engineDeleteEntry(String a) { appel(() -> { contenu.deleteEntry(a); return null; }); }
			public Enumeration<String> engineAliases() { return appel(contenu::aliases); }
			public boolean engineContainsAlias(String a) { return appel(() -> contenu.containsAlias(a)); }
			public int engineSize() { return appel(contenu::size); }
			public boolean engineIsKeyEntry(String a) { return appel(() -> contenu.isKeyEntry(a)); }
			public boolean engineIsCertificateEntry(String a) { return appel(() -> contenu.isCertificateEntry(a)); }
			public String engineGetCertificateAlias(Certificate c) { return appel(() -> contenu.getCertificateAlias(c)); }
			public void engineStore(OutputStream o, char[] p) { throw new UnsupportedOperationException(); }
			// Load does nothing, so a caller that loads this keystore keeps the entries already
			// added.
			public void engineLoad(InputStream i, char[] p) { }
		};
		// The KeyStore constructor is protected, so the empty anonymous subclass is needed in
		// order to pair the SPI with the SunRsaSign provider.
		KeyStore magasin = new KeyStore(spi, Security.getProvider("SunRsaSign"), "TEST") { };
		// A KeyStore must be loaded before use; here that only marks it initialised, because
		// engineLoad does nothing.
		magasin.load(null, null);
		return magasin;
	}

	interface Appel<T> {
		T executer() throws Exception;
	}

	/**
	 * Runs the call and rethrows any exception as an IllegalStateException, so the SPI methods
	 * need no throws clauses.
	 */
	static <T> T appel(Appel<T> appel) {
		try {
			return appel.executer();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ajoute la clé et son certificat au magasin et renvoie le CertificatInfo que le chargeur en fait. */
	public static CertificatInfo ajouter(KeyStore magasin, String alias, KeyPair paire, X509Certificate certificat) throws Exception {
		magasin.setKeyEntry(alias, paire.getPrivate(), "".toCharArray(), new Certificate[] { certificat });
		// The provider name is read from the keystore, and the alias is passed as both of the last
		// two arguments.
		return new CertificatInfo(magasin, certificat, magasin.getProvider().getName(), alias, alias);
	}

}
