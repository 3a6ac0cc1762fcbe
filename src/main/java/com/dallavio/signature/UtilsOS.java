/*
 * Gives static operating-system flags, computed once at class load from the os.name property,
 * which the signers read to choose a provider name. Also creates temporary files that are removed
 * when the JVM exits, using the PREFIXE and EXTENSION defaults when the caller passes a blank
 * prefix or extension.
 */
package com.dallavio.signature;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilsOS {

	private static final Logger LOGGER = LoggerFactory.getLogger(UtilsOS.class);

	// On ne peut pas modifier les valeurs de ces propriétés
	public static final String OS_NAME = System.getProperty("os.name");

	public static final String OS_VERSION = System.getProperty("os.version");

	public static final boolean is_OS_LINUX = "Linux".startsWith(OS_NAME);
	
	public static final boolean is_OS_MAC = "Mac".startsWith(OS_NAME);
	
	public static final boolean is_OS_MAC_OSX = "Mac OS X".startsWith(OS_NAME);	
	
	/**
	 * Public and not final, so any code may change the defaults used by later calls to
	 * creerFichierTemporaire.
	 */
	public static String PREFIXE = "fichier";
	public static String EXTENSION = ".tmp";
	
	public static File creerFichierTemporaire(
			final String prefixe, 
			final String extension) 
				throws IOException {
		try {
			String prefixeFichier = "";
			String extensionFichier = "";
			// StringUtils.isBlank treats null, empty and whitespace-only values alike, so each of
			// them selects the default.
			if (StringUtils.isBlank(prefixe)) {
				prefixeFichier = PREFIXE;
			} else {
				prefixeFichier = prefixe;
			}
			if (StringUtils.isBlank(extension)) {
				extensionFichier = EXTENSION;
			} else {
				extensionFichier = extension;
			}
			// File.createTempFile rejects a prefix shorter than three characters with
			// IllegalArgumentException, which is not caught by this method.
			final File fichierTemporaire = File.createTempFile(prefixeFichier, extensionFichier);
			// Registers the file for deletion when the JVM exits normally, so callers do not need
			// to remove it.
			fichierTemporaire.deleteOnExit();
			LOGGER.info("Création Ficher temporaire : "+fichierTemporaire.getCanonicalFile());
			FileUtils.touch(fichierTemporaire);
			return fichierTemporaire;
		} catch (IOException ex) {
			LOGGER.error("Erreur de génération d'un temporaire", ex);
			// Any IOException is logged and rethrown wrapped in a new IOException that keeps the
			// original as its cause.
			throw new IOException("Erreur de génération d'un temporaire", ex);
		}
	}
}
