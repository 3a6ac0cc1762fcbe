/*
 * Loads certificates on macOS from up to four sources in a fixed order: the SafeNet, Gemalto and
 * Gemalto Prime token providers, explored slot by slot, and then the Apple keystore. A
 * ConfigProvider flag decides whether each source is used. Every keystore found goes to
 * ChargerCertificatsBase with the caller's text and type filters. The provider objects live in
 * static fields shared by all instances and are built by the first constructor call. A failing
 * slot is logged, and shown in a dialog for PIN errors, without stopping the other slots or
 * providers.
 */
package com.dallavio.certificat.loader;

import com.dallavio.certificat.provider.AbstractProvider;
import com.dallavio.certificat.provider.AppleProvider;
import com.dallavio.certificat.provider.GemaltoPrimeProvider;
import com.dallavio.certificat.provider.GemaltoProvider;
import com.dallavio.certificat.provider.SafeNetProvider;

import java.security.KeyStore;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class CertificatLoaderMacOs extends CertificatLoaderBase
{

    /**
     * Static, so one set of provider objects serves every loader instance; each stays null until
     * the first constructor call.
     */
    static AppleProvider myAppleProviders = null;
    static SafeNetProvider mySafeNetProviders = null;
    static GemaltoProvider myGemaltoProviders = null;
    static GemaltoPrimeProvider myGemaltoPrimeProviders = null;
    static ResourceBundle ResourceMsg;


    public CertificatLoaderMacOs()
    {
        super();

        // The null checks keep any instance built by an earlier loader, so each provider is
        // created once.
        if (myAppleProviders == null)
            myAppleProviders = new AppleProvider();

        if (mySafeNetProviders == null)
            mySafeNetProviders = new SafeNetProvider();

        if (myGemaltoProviders == null)
            myGemaltoProviders = new GemaltoProvider();

        if (myGemaltoPrimeProviders == null)
            myGemaltoPrimeProviders = new GemaltoPrimeProvider();
    }


    /**
     * Asks the provider to prepare at most nbrMaxSlot slots and loops over the count it returns,
     * so a count of 0 loads nothing. Each slot has its own try block: an exception on slot 1 is
     * logged and slot 2 is still tried.
     */
    private void ChargerCertificatsProvider(AbstractProvider pProvider, String pFiltre, enumFiltreTypeCert pFiltreTypeCert, int nbrMaxSlot)
    {

        //Chargement des Keystore
        int nbrSlot = pProvider.loadProviders(nbrMaxSlot);

        //Parcours de chaque slot
        for (int indexSlot = 0; indexSlot < nbrSlot; indexSlot++)
        {
            KeyStore store = null;
            try
            {
                //Recupere le KeyStore
                store = pProvider.getKeyStore(indexSlot);

                log.debug("Recuperation du KeyStore provider slot : " + Integer.toString(indexSlot));

                //Si pas NULL      
                if (store != null)
                {

                    //Chargement des certificats
                    ChargerCertificatsBase(store, pFiltre, pFiltreTypeCert);
                }
                else
                    log.debug("Le Store est NULL");
                    

            } catch (Exception e)
            {
                log.error("ChargerCertificatsProviders : ",e);
                log.error(e.getMessage(), e); 
                
                try
                { 
                  //Detection du code saisi incorrect
                  if ("CKR_PIN_INCORRECT".equals(e.getMessage())) {
                                            imprimeConsole(1, null, "Code PIN saisi incorrect");
                                            JOptionPane.showMessageDialog(null, ResourceMsg.getString("messagebox.loadcert.errPin"), ResourceMsg.getString("messagebox.loadcert.errtitre"), JOptionPane.WARNING_MESSAGE);
                  }

                  if ("CKR_PIN_LOCKED".equals(e.getMessage()))
                  {
                       imprimeConsole(1, null, "Cl\u00e9e lock\u00e9e non utilisable");
                       JOptionPane.showMessageDialog(null, ResourceMsg.getString("messagebox.loadcert.errLocked"), ResourceMsg.getString("messagebox.loadcert.errtitre"), JOptionPane.ERROR_MESSAGE);
                  }
                }catch(NullPointerException excepNull){
                    excepNull.printStackTrace();
                    log.error(e.getMessage(), e);
                }
            }
        }
    }



    @Override
    public void ChargerCertificats(ConfigProvider pConfig, String pFiltre, enumFiltreTypeCert pFiltreTypeCert)
    {
        // Sources are explored in this order, so SafeNet certificates reach ChargerCertificatsBase
        // first and Apple certificates last.
        super.LogProviderDisponible();

        //*****************************************Chargements des certificats du provider SafeNet**********************************************
        if (pConfig.isExploreProviderSafenet())
        {
            log.debug("Chargements des certificats du provider mySafeNetProviders---------------------------------------------------------");
            // The same slot limit from the config applies to each of the three token providers.
            this.ChargerCertificatsProvider(mySafeNetProviders, pFiltre, pFiltreTypeCert, pConfig.getNbrSlotAExplorer());
        }
        else
            log.debug("Pas d'utilisation du provider mySafeNetProviders");


        //*****************************************Chargements des certificats du provider Gemalto**********************************************
        if (pConfig.isExploreProviderGemalto())
        {    
            log.debug("Chargements des certificats du provider myGemaltoProviders-----");
            this.ChargerCertificatsProvider(myGemaltoProviders, pFiltre, pFiltreTypeCert, pConfig.getNbrSlotAExplorer());
        }
        else
            log.debug("Pas d'utilisation du provider myGemaltoProviders");


        //*****************************************Chargements des certificats du provider Gemalto Prime**********************************************
        if (pConfig.isExploreProviderGemaltoPrime())
        {
            log.debug("Chargements des certificats du provider myGemaltoPrimeProviders-----");
            this.ChargerCertificatsProvider(myGemaltoPrimeProviders, pFiltre, pFiltreTypeCert, pConfig.getNbrSlotAExplorer());
        }
        else
            log.debug("Pas d'utilisation du provider myGemaltoPrimeProviders");



        //*****************************************Chargements des certificats du provider Apple************************************************
        if (pConfig.isExploreProviderApple())
        {
            // The Apple source is a single keystore fetched through a static method, with no slot
            // loop. A null result is only logged, and nothing is logged when the flag is off.
            KeyStore storeApple = AppleProvider.getKeyStoreApple();

            if (storeApple != null)
            {
                log.debug("Chargements des certificats du provider AppleProvider-----");
                this.ChargerCertificatsBase(storeApple, pFiltre, pFiltreTypeCert);
            }
            else
                log.debug("Pas d'utilisation du provider Apple");
        }
    }
    
    
    
    
    /**
     * Logs v, prefixed by object when object is not null, only when n is non-zero; both PIN paths
     * pass 1, so their messages reach the debug log.
     */
    private static void imprimeConsole(int n,Object object,String v) {
    // composante verbeuse a definir
		if (n != 0) {
			if (object != null) {
                                log.debug(object + v);
			}
			else {
                            log.debug("" + v);
			}
		}
    }
}
