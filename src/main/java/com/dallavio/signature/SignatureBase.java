/*
 * Base for the signers that turn a certificate entry plus a file, gzip file or byte buffer into
 * signature bytes, with shared logging and a console trace helper. Subclasses implement the three
 * abstract entry points and decide the output format.
 */
package com.dallavio.signature;

import com.dallavio.certificat.loader.CertificatInfo;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SignatureBase  {

	// Logger de la classe
	protected static final Logger log = LoggerFactory.getLogger(SignatureBase.class);

	// Pour la gestion des messages de debug sur la console: Niveau > 0 -> affichage
	protected int debugLevel = 1;

	/**
	 * Only the non-Linux, non-Mac branch queries a keystore: it loads the Windows-MY store with no
	 * stream and no password and returns the name of its provider. If that load fails, the error
	 * is printed and logged and the empty string is returned.
	 */
	public static String getProviderName() {
		KeyStore ks = null;
		// Récupération du provider
		// Sous Windows : provider du keystore "Windows-MY"
		String nomProvider = "";
		if (UtilsOS.is_OS_LINUX) {
			nomProvider = "";
		} else if (UtilsOS.is_OS_MAC || UtilsOS.is_OS_MAC_OSX) {
			if (nomProvider == "Apple") {
				nomProvider = "SunRsaSign";
			}
		} else {
			try {
				ks = KeyStore.getInstance("Windows-MY");
				ks.load(null, null);
				nomProvider = ks.getProvider().getName();
			} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
				e.printStackTrace();
				log.error(e.getMessage(),e);		
			}
		}
		return nomProvider;
	}


	public abstract byte[] SignerFichier(CertificatInfo pCertInfo, File pFichier);



	public abstract byte[] SignerFichierZip(CertificatInfo pCertInfo,File pFichier);



	public abstract byte [] SignerByteArrayToByteArray(CertificatInfo pCertInfo, byte[] pBuffer);



	/**
	 * Does nothing when niveau is 0; otherwise prints and logs the message followed by texte, and
	 * prints only texte when message is null.
	 */
	protected static void imprimeConsole(
			final int niveau,
			final Object message,
			final String texte) {

		if (niveau!=0) {
			if (message !=null)  {
				System.out.println(message + texte);
				log.debug(message + texte);
			} else {
				System.out.println(""+ texte);
				log.debug(texte); 
			}
		}
	}
}
