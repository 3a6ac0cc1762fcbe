/*
 * Opens the macOS keychain as a Java KeyStore through the JDK's Apple provider. It returns null
 * instead of throwing when the store type, the provider or the load fails, and each failure is
 * both printed and logged.
 */
package com.dallavio.certificat.provider;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppleProvider {

    /**
     * logger
     */
    private static final Logger log = LoggerFactory.getLogger(AppleProvider.class);

    /**
     * Charge le keystore du trousseau Apple (KeyChainStore).
     *
     * @return le keystore, ou null en cas d'erreur
     */
    public static KeyStore getKeyStoreApple() {

        KeyStore viProvStore, viReturn = null;

        try {
            // This throws NoSuchProviderException when no provider named Apple is registered, as
            // on JDKs outside macOS, so callers there get null.
            viProvStore = KeyStore.getInstance("KeyChainStore", "Apple");
            try {
                viProvStore.load(null, "aa".toCharArray());
                // This is assigned only after load succeeds, so a store that failed to load is
                // never returned.
                viReturn = viProvStore;

            } catch (final NoSuchAlgorithmException e) {
                e.printStackTrace();
                log.error("Erreur AppleProvider : ", e);
            } catch (final CertificateException e) {
                e.printStackTrace();
                log.error("Erreur AppleProvider : ", e);
            } catch (final IOException e) {
                e.printStackTrace();
                log.error("Erreur AppleProvider : ", e);
            }
        } catch (final KeyStoreException e) {
            e.printStackTrace();
            log.error("Erreur AppleProvider : ", e);
        } catch (final NoSuchProviderException e) {
            e.printStackTrace();
            log.error("Erreur AppleProvider : ", e);
        }

        return viReturn;
    }

}
