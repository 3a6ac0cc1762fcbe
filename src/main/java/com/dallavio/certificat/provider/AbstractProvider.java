package com.dallavio.certificat.provider;

import com.dallavio.utils.DialogCallbackHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description
 *              Une classe abstraite qui centralise le chargement des providers PKCS11.<br>
 *              Des librairies spécifiques de plusieurs drivers doivent être disponibles sur les postes :<br>
 *              - eTPKCS11<br>
 *              - libgclib => utilisé pour les clés Gemalto<br>
 */
public abstract class AbstractProvider {

    /**
     * logger
     */
    private static final Logger log = LoggerFactory.getLogger(AbstractProvider.class);

    /**
     * attributs
     */
    private int nbslot = 0;
    /**
     * Set on the first call to loadProvidersBase and never reset, so later calls load nothing and
     * just return the slot count already reached.
     */
    boolean providerLoaded;

    /**
     * liste des noms des providers chargés
     * sur la machine cliente.
     */
    List<String> providerNameList = new ArrayList<String>();


    protected AbstractProvider() {
        providerLoaded = false;
    }

    /**
     * Essaie de retrouver le chemin proprietaire où se trouve une librairie dans une liste de possibilité
     * CHEMINS (chemins possible des librairies)
     * <p/>
     * Retourne le premier dont le fichier a été trouvé, sinon le premier de la liste.
     *
     * @return chemin du provider
     */
    public String trouverRepertoireProvider(String[] listChemin) {
        // The first path that is an existing regular file wins, so the order of listChemin is the
        // order of preference. A directory does not match.
        for (String s : listChemin) {
            if (new File(s).isFile()) {
                log.info("Librairie trouvée dans le répertoire : {}", s);
                return s;
            } else {
                log.info("Librairie non trouvée dans le répertoire : {}", s);
            }
        }
        // If no candidate exists, the first path is still returned and ends up in the
        // configuration. An empty array gives an empty string.
        if (listChemin.length > 0) {
            return listChemin[0];
        } else {
            return "";
        }
    }


    /**
     * Formate la chaine de config contenant le path de la librairie
     * et son nom + le numéro de slot.
     *
     * @param pCheminProvider chemin de la librairie
     * @param pIndex          index du slot
     * @return la configuration du provider
     */
    protected abstract String formatLibraryString(String pCheminProvider, int pIndex);


    /**
     * Charge les différentes librairies des drivers
     * Retourne le nombre de slots du token.
     * Donc s'il y a plusieurs slots, cela signifie que l'on a PLUSIEURS CERTIFICATS SUR LE MEME TOKEN
     * <p/>
     * FIXME :dans le pkcs11 spec, les slots peuvent etre inserés ou désinsérés. Le nombre de
     * slot peut changer. Je considere ici qu'ils sont tous fixes et ils ne bougent pas.
     *
     * @return nombre de slots détectés
     */
    public abstract int loadProviders(int nbrMaxSlot);


    /**
     * Charge les providers
     *
     * @param pListLibPath
     * @param nbrMaxSlot   Profondeur max de recherche des providers
     */
    protected int loadProvidersBase(String[] pListLibPath, int nbrMaxSlot) {

        // The flag is set before any slot is tried, so a failed load is not retried on a later
        // call.
        if (!this.providerLoaded) {
            //Permet d'éviter de recharger plusieurs fois la méthode
            this.providerLoaded = true;
            String cfg, cheminProvider;
            log.info("Chargement de la librairie...");

            cheminProvider = this.trouverRepertoireProvider(pListLibPath);


            int viIndexSlot = 0;

            // Slots are tried from index 0 upward and the loop stops at the first failure, so
            // later slots are never tried. Example: nbrMaxSlot 4 with slot 2 failing gives 2
            // providers, for indexes 0 and 1.
            while (viIndexSlot < nbrMaxSlot) {

                cfg = formatLibraryString(cheminProvider, viIndexSlot);
                File fichierConfig;
                try {
                    // Provider.configure receives the configuration as a file path, hence the
                    // temporary file. deleteOnExit removes it only when the JVM exits.
                    fichierConfig = Files.createTempFile("provider", ".cfg").toFile();
                    fichierConfig.deleteOnExit();

                    try (FileOutputStream fileOutputStream = new FileOutputStream(fichierConfig)) {
                        fileOutputStream.write(cfg.getBytes(StandardCharsets.UTF_8));
                        fileOutputStream.flush();
                     }
                } catch (IOException e) {
                    log.error("Impossible de créer le fichier temporaire de configuration");
                    log.error(e.getMessage(), e);
                    // A write failure ends the search; providers already installed are kept.
                    break;
                }

                Provider pkcs11Provider;
                try {

                    // ici on utilise un provider SunPKCS11-xxx
                    pkcs11Provider = Security.getProvider("SunPKCS11");
                    // configure returns a new provider instance for this configuration, and the
                    // base SunPKCS11 provider is left as is.
                    pkcs11Provider = pkcs11Provider.configure(fichierConfig.getAbsolutePath());

                } //endtry
                catch (ProviderException ex) {
                    log.info("Librairie non disponible");
                    log.error(ex.getMessage(), ex);
                    break;
                } //fin catch

                try {
                    //Ajout un callBack pour le récupération du code pin
                    ((AuthProvider) pkcs11Provider).setCallbackHandler(new DialogCallbackHandler());

                    // Listing the services makes the provider initialise the native library. A
                    // missing library or slot surfaces here as ProviderException and ends the
                    // loop.
                    pkcs11Provider.elements(); //forcer chargement de la lib

                } //end of try
                catch (ProviderException ex) {
                    log.info("Librairie non disponible");
                    log.error(ex.getMessage(), ex);
                    break;
                } //fin catch

                // add driver
                Security.addProvider(pkcs11Provider);
                // nbslot and providerNameList grow together: entry i of the list is the provider
                // of slot i.
                nbslot++;
                log.info("Nom du provider : {}", pkcs11Provider.getName());

                providerNameList.add(pkcs11Provider.getName());
                viIndexSlot++;
            }
        }

        log.info("{} slot(s) détecté(s)", nbslot);
        return nbslot;

    }



    /**
     * Objectif : Permettre de charger le token contenant le certificat et ses composants.
     * Charge le keystore du slot donné en paramètre.
     * On connait le nombre de slots grâce à loadProviders
     *
     * @param pIndex index du slot pour récupérer le token, indexé à 0
     * @return le keystore du slot, ou null s'il n'a pas pu être chargé
     */
    public KeyStore getKeyStore(int pIndex) {

        KeyStore viProvStore, viReturn = null;
        Provider viLocalProv;

        // Indexes at or above the number of loaded slots return null.
        if (pIndex + 1 <= nbslot) {
            if (log.isInfoEnabled()) {
                log.info("Recherche des certificats dans le token : {}", providerNameList.get(pIndex));
            }
            viLocalProv = Security.getProvider(providerNameList.get(pIndex));
            log.info(viLocalProv.getName());


            try {
                viProvStore = KeyStore.getInstance("PKCS11", viLocalProv);

                log.info("Recuperation getInstance() du KeyStore PKCS11 est OK");
                // With a null password, the PKCS11 keystore asks for the PIN through the callback
                // handler set at load time.
                try {
                    // Ce load permet de récuperer le pin code à travers le PasswordCallback
                    viProvStore.load(null, null);

                    // Si le slot est activé et le token branché/pin saisi
                    // Alors cette instruction va compter le nombre d'entrée dans le token
                    log.info("Nbr entree dans provider : {}", viProvStore.size());
                    // Reached only after load and size succeed, so every failure leaves the result
                    // null.
                    viReturn = viProvStore;

                } catch (NoSuchAlgorithmException | CertificateException e) {
                    e.printStackTrace();
                    log.error(e.getMessage(), e);
                } catch (IOException e) {
                    e.printStackTrace();
                    log.error(e.getMessage(), e);
                }

                log.info("Fin recherche certificat sur le provider");

            } catch (KeyStoreException e) {
                // erreur ignorée, aucun keystore n'est retourné
            } catch (IllegalArgumentException e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
        }

        return viReturn;
    }
}
