/*
 * Loads and saves an ApplicationConfig as a Java properties file named ProxyConfig.ini, in the
 * Dallavio/AppSignature subfolders of the temporary directory. ChargerConfig and
 * SauverApplicationConfig each rebuild that same path, so a change to one must be made in both for
 * saved settings to be found again. Loading returns built-in defaults when the file is absent;
 * otherwise it reads each key and falls back to a default when the key is missing or empty. The
 * password is written AES-encrypted through Chiffrement and then Base64-encoded under mdpcrypte,
 * while a plain mdp value is still accepted on load.
 */
package com.dallavio.signature.integration;

import com.dallavio.utils.Chiffrement;
import com.dallavio.utils.FNomFichier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationConfigPersistance {
    private static final Logger log = LoggerFactory.getLogger(ApplicationConfigPersistance.class);
    
    /**
     * Key names are shared by load and save; renaming one stops existing files from being read
     * back under that key.
     */
    private static final String NBR_SLOT_A_EXPLORER = "nbrSlotAExplorer"; 
    /**
     * Used when nbrSlotAExplorer is missing, empty or not an integer.
     */
    private static final int NBR_SLOT_A_RECUPERER_DEFAUT = 3;
    private static final String EXPLORER_PROVIDER_SAFENET = "exploreProviderSafenet"; 
    private static final String EXPLORER_PROVIDER_GEMALTO = "exploreProviderGemalto"; 
    private static final String EXPLORER_PROVIDER_GEMALTOPRIME = "exploreProviderGemaltoPrime";
    private static final String EXPLORER_PROVIDER_APPLE = "exploreProviderApple";
    
    private static final String NBR_DEPOTS_PAR_LOT = "nbrDepotParLot";
    /**
     * Used when nbrDepotParLot is missing, empty, not an integer, or the file does not exist.
     */
    private static final int NBR_DEPOTS_PAR_LOT_DEFAUT = 5; 
    

    /**
     * Never returns null: an IOException while reading is logged and the config filled so far is
     * returned.
     */
    public static ApplicationConfig ChargerConfig() {
        ApplicationConfig config = new ApplicationConfig();

        FNomFichier repSauvProxy = new FNomFichier();
        // Le repertoire ou le fichier .ini dest stocke
        repSauvProxy.setNom("ProxyConfig");
        repSauvProxy.setExtension("ini");
        repSauvProxy.setRepertoire(FNomFichier.getRepertoireTmp());

        // Ajout des sous répertoires
        repSauvProxy.AddSousRepertoire("Dallavio");
        repSauvProxy.AddSousRepertoire("AppSignature");

        File conf = new File(repSauvProxy.getNomComplet());
        // With no file, only foreground display (true), proxy mode (PROXY_AUTO) and batch size (5)
        // are set; security mode keeps SECURITY_VERIF_SSL from ProxyConfig and the other provider
        // settings keep ConfigProvider's own values.
        if (!conf.exists()) {
        	config.setAffPremierPlan(true);
        	config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_AUTO);
 
        	config.getConfigProvider().setNbrDepotParLot(NBR_DEPOTS_PAR_LOT_DEFAUT);
            return config;
        }

        // Only IOException is caught, so an unknown proxyMode name or a non-numeric proxyPort
        // throws out of this method.
        try {
            FileInputStream propFile = new FileInputStream(conf);
            Properties p = new Properties();
            p.load(propFile);
            propFile.close();
            // proxyMode
        	if(p.getProperty("proxyMode") != null  &&  !p.getProperty("proxyMode").isEmpty())
        		config.setProxyMode( ProxyConfig.enumProxyMode.valueOf( p.getProperty("proxyMode") ));
        	else
        		config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_AUTO);
        	
        	// SecurityMode
        	if(p.getProperty("securityMode") != null && !p.getProperty("securityMode").isEmpty())
				try {
					// An unknown name makes valueOf throw, giving a null security mode. Because
					// saving omits the key for SECURITY_VERIF_SSL, such a file reloads with null
					// here.
					config.setSecurityMode(ProxyConfig.enumSecurityMode.valueOf(p.getProperty("securityMode")));
				} catch (Exception e) {
					config.setSecurityMode(null);
				}
			else
				config.setSecurityMode(null);
        	
        	// Nombre de depots par lot 
            if (p.getProperty(NBR_DEPOTS_PAR_LOT) != null && !p.getProperty(NBR_DEPOTS_PAR_LOT).isEmpty()) {
                try {
                    // recupererConfigInt already falls back on bad numbers, so "abc" gives 5 here
                    // without reaching the catch.
                    config.getConfigProvider().setNbrDepotParLot(recupererConfigInt(p, NBR_DEPOTS_PAR_LOT, NBR_DEPOTS_PAR_LOT_DEFAUT));
                } catch (Exception e) {
                    config.getConfigProvider().setNbrDepotParLot(NBR_DEPOTS_PAR_LOT_DEFAUT);
                }
            } else {
                config.getConfigProvider().setNbrDepotParLot(NBR_DEPOTS_PAR_LOT_DEFAUT);
            }
            
            // Nombre de slots a explorer
        	config.getConfigProvider().setNbrSlotAExplorer(recupererConfigInt(p, NBR_SLOT_A_EXPLORER, NBR_SLOT_A_RECUPERER_DEFAUT));
        	
        	// Each provider flag defaults to true when absent or empty; any other text than "true"
        	// in any letter case, such as "yes", gives false.
        	config.getConfigProvider().setExploreProviderSafenet(recupererConfigBoolean(p, EXPLORER_PROVIDER_SAFENET, true));
        	config.getConfigProvider().setExploreProviderGemalto(recupererConfigBoolean(p, EXPLORER_PROVIDER_GEMALTO, true));
        	config.getConfigProvider().setExploreProviderGemaltoPrime(recupererConfigBoolean(p, EXPLORER_PROVIDER_GEMALTOPRIME, true));
        	config.getConfigProvider().setExploreProviderApple(recupererConfigBoolean(p, EXPLORER_PROVIDER_APPLE, true));
        	
        	
        	// Url du proxy
            config.setUrl(p.getProperty("proxyUrl"));

            // The port stays 0 when the key is missing; parseInt throws on text like "80a".
            if (p.getProperty("proxyPort") != null && !p.getProperty("proxyPort").isEmpty()) {
                config.setPort(Integer.parseInt(p.getProperty("proxyPort")));
            }
            
            // getProperty returns null for a missing key, so identifiant can become null here.
            config.setIdentifiant(p.getProperty("identifiant"));
            
            String mdpCrypte = p.getProperty("mdpcrypte");
            String mdpNonCrypte = p.getProperty("mdp");
            if (!StringUtils.isEmpty(mdpCrypte))
            {
            	// The stored value is reversed in the order it was written: Base64 decode, then
            	// AES decrypt. If decryption returns null, mdp keeps ProxyConfig's initial empty
            	// string.
            	byte[] mdp = Base64.getDecoder().decode(mdpCrypte.getBytes());
            	byte[] mdpDechiff = Chiffrement.dechiffrerAES(mdp);
            	if (mdpDechiff != null)
            		config.setMdp(new String(mdpDechiff));
            } 
            else if (!StringUtils.isEmpty(mdpNonCrypte))
            {
            	// A clear mdp is used only when no encrypted value exists. Saving always blanks
            	// mdp, so a clear password is replaced by its encrypted form on the next save.
            	config.setMdp(mdpNonCrypte);
            }
            else
            	config.setMdp("");
            
            if (p.getProperty("premierPlan") != null && !p.getProperty("premierPlan").isEmpty()) {
                // The key is known to be non-empty here, so the "true" fallback is never used and
                // any value other than "true" gives false.
                config.setAffPremierPlan(Boolean.valueOf(p.getProperty("premierPlan", "true")));
            } else {
            	config.setAffPremierPlan(true);
            }
        } catch (IOException e) {
        	log.error("Impossible de charger le fichier de configuration du proxy");
        	log.error(e.getMessage(), e);
        }

        return config;
    }

    /**
     * A missing or empty key returns the default; otherwise parseBoolean applies, so "TRUE" gives
     * true and "1" gives false.
     */
    private static boolean recupererConfigBoolean(Properties p, String pNom, boolean valeurParDefaut) {
        if (p.getProperty(pNom) != null && !p.getProperty(pNom).isEmpty()) {
            return Boolean.parseBoolean(p.getProperty(pNom));
        } else {
            return valeurParDefaut;
        }
    }

    /**
     * Returns the parsed value or the default: "12" gives 12, while "" or "x" gives the default.
     */
    private static int recupererConfigInt(Properties p, String pNom, int valeurParDefaut) {
        try {
            if (p.getProperty(pNom) != null && !p.getProperty(pNom).isEmpty()) {
                return Integer.parseInt(p.getProperty(pNom));
            } else {
                return valeurParDefaut;
            }
            
        } catch (NumberFormatException e) {
            return valeurParDefaut;
        }
    }

    /**
     * Returns true once the file is written and closed, and false after logging an IOException.
     */
    public static boolean SauverApplicationConfig(ApplicationConfig pConfig) {
        FNomFichier repSauvProxy = new FNomFichier();
        // Le repertoire ou le fichier dest stocke
        repSauvProxy.setNom("ProxyConfig");
        repSauvProxy.setExtension("ini");
        repSauvProxy.setRepertoire(FNomFichier.getRepertoireTmp());

        // Ajout des sous repertoires
        repSauvProxy.AddSousRepertoire("Dallavio");
        repSauvProxy.AddSousRepertoire("AppSignature");

        // On vérifie que le répertoire existe sinon, on le crée
        FNomFichier.CreerRepertoireSiBesoin(repSauvProxy.getRepertoire());

        try {
            FileOutputStream propFile = new FileOutputStream(new File(repSauvProxy.getNomComplet()));

            Properties p = new Properties();
            p.put("premierPlan", Boolean.toString(pConfig.isAffPremierPlan()));
            // Properties rejects null values with a NullPointerException, so a null proxy mode,
            // url or identifiant fails here and is not caught.
            p.put("proxyMode", pConfig.getProxyMode().name());
            p.put("proxyUrl", pConfig.getUrl());
            p.put("proxyPort", Integer.toString(pConfig.getPort()));
            p.put("identifiant", pConfig.getIdentifiant());
            String mdpChiffre = "";
            // An empty password leaves mdpcrypte empty, which reloads as an empty password.
            if (!StringUtils.isEmpty(pConfig.getMdp()))
            {
            	byte[] mdp = Chiffrement.chiffrerAES(pConfig.getMdp().getBytes());
            	if (mdp != null)
            		mdpChiffre = new String(Base64.getEncoder().encode(mdp));
            	else
            		mdpChiffre = pConfig.getMdp();
            } 
            
            p.put(NBR_SLOT_A_EXPLORER, Integer.toString(pConfig.getConfigProvider().getNbrSlotAExplorer()));
            p.put(NBR_DEPOTS_PAR_LOT, Integer.toString(pConfig.getConfigProvider().getNbrDepotParLot()));
            p.put(EXPLORER_PROVIDER_SAFENET, Boolean.toString(pConfig.getConfigProvider().isExploreProviderSafenet()));
            p.put(EXPLORER_PROVIDER_GEMALTO, Boolean.toString(pConfig.getConfigProvider().isExploreProviderGemalto()));
            p.put(EXPLORER_PROVIDER_GEMALTOPRIME, Boolean.toString(pConfig.getConfigProvider().isExploreProviderGemaltoPrime()));
            p.put(EXPLORER_PROVIDER_APPLE, Boolean.toString(pConfig.getConfigProvider().isExploreProviderApple()));
            
            p.put("mdpcrypte", mdpChiffre);
            // mdp is always written empty so that only the encrypted form remains in the file.
            p.put("mdp", "");
            // The key is omitted for null and for SECURITY_VERIF_SSL, so it is written only for
            // SECURITY_NONE.
            if(pConfig.getSecurityMode() != null && !pConfig.getSecurityMode().equals(ProxyConfig.enumSecurityMode.SECURITY_VERIF_SSL))
            	p.put("securityMode", pConfig.getSecurityMode().name());
            // store also writes a timestamp comment line ahead of the entries.
            p.store(propFile, "");

            propFile.close();
            return true;
        } catch (IOException e) {
            log.error("Impossible de sauver le fichier de configuration du proxy");
            log.error(e.getMessage(), e);
            return false;

        }
    }
}
