/*
 * Loads certificates on Windows from the current user's personal store, the "Windows-MY" keystore
 * type, through the shared base loading with the caller's filters. The ConfigProvider flags and
 * slot limit play no part here.
 */
package com.dallavio.certificat.loader;

import java.security.KeyStore;
import java.security.KeyStoreException;

public class CertificatLoaderWindows extends CertificatLoaderBase {
    
    
    

    @Override
    public void ChargerCertificats(ConfigProvider pConfig, String pFiltre, enumFiltreTypeCert pFiltreTypeCert)
    {
        super.LogProviderDisponible();

        
        try
        {

            //*****************************************Chargements des certificats du provider windows**********************************************
            KeyStore store = KeyStore.getInstance("Windows-MY");
            
            log.debug("Chargement du Keystore windows");
            
            super.ChargerCertificatsBase(store, pFiltre, pFiltreTypeCert);  

        } catch (KeyStoreException e)
        {
            e.printStackTrace();
            log.error(e.getMessage(), e); 
        }
    }
    
}
