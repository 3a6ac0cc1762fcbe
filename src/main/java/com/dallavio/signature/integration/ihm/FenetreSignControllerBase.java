/*
 * Abstract base for the controllers of signing windows: it holds the message bundle, the frame
 * used as parent of dialogs, proxy settings and two certificate loaders. buildListCertificats and
 * buildListCertificatsAnc each choose a loader for the operating system, load certificates with a
 * filter derived from the signature type and return their names for a combo box, keeping the
 * loader in a field for subclasses. Subclasses implement the config, cancel and quit actions.
 * ResourceMsg and view are not assigned in this class, so a subclass must set them before the
 * message helpers run.
 */
package com.dallavio.signature.integration.ihm;

import com.dallavio.certificat.loader.CertificatLoaderBase;
import com.dallavio.certificat.loader.CertificatLoaderMacOs;
import com.dallavio.certificat.loader.CertificatLoaderWindows;
import com.dallavio.certificat.loader.ConfigProvider;
import com.dallavio.signature.SignatureBase;
import com.dallavio.signature.UtilsOS;
import com.dallavio.signature.integration.ApplicationConfig;
import com.dallavio.signature.integration.ApplicationConfigPersistance;
import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.messagebox.MessageBox;
import com.dallavio.signature.integration.parameter.JnlpParameter;

import java.security.Provider;
import java.security.Security;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FenetreSignControllerBase {

    /**
     * Named after the base class, so entries from every subclass appear under this one logger
     * name.
     */
    protected final Logger log = LoggerFactory.getLogger(FenetreSignControllerBase.class);

    // Ressource messages
    protected static ResourceBundle ResourceMsg;

    // Composant de base de la fenetre
    protected JFrame view;

    // Certificat loader
    protected CertificatLoaderBase loader = null;
    
    // Certificat loader ancien
    protected CertificatLoaderBase loaderAnc = null;
    
    
    // Config proxy
    protected ProxyConfig proxyConfig;
    
    
    /**
     * Action de l'utilisateur sur le lien d'action du fichier de config 
     */
    public abstract void actionConfig();
    /**
     * Action de l'utilisateur sur le lien d'action d'action Annuler
     */    
    public abstract void actionAnnuler();
    /**
     * Action de l'utilisateur sur le lien d'action d'action Quitter
     */    
    public abstract void actionQuitter();
    
    
    /**
     * Remplir la combobox des certificats
     * 
     * @param pFiltre
     * @return
     */
    public Object[] buildListCertificatsAnc(String pFiltre, JnlpParameter.EnumTypeSignature pTypeSign) {

	// Linux reuses the macOS loader; only a system that is neither Linux nor macOS gets the
	// Windows loader.
	if (UtilsOS.is_OS_LINUX) {
	    log.debug("Plateforme LINUX");
	    loaderAnc = new CertificatLoaderMacOs();
	} else {
	    if (UtilsOS.is_OS_MAC_OSX) {
		log.debug("Plateforme MACOS");
            loaderAnc = new CertificatLoaderMacOs();
	    } else {
		log.debug("Plateforme WINDOWS");
            loaderAnc = new CertificatLoaderWindows();
	    }
	}

	ConfigProvider configProvider = new ConfigProvider();
        // PKCS7 selects the PKCS7 filter; EBICSTS, HCS, HCA and PUB share the EBICSTS filter; any
        // other type, or null, loads unfiltered. Calling equals on the constant keeps a null type
        // from throwing.
        if ( JnlpParameter.EnumTypeSignature.PKCS7.equals( pTypeSign )  )
            loaderAnc.ChargerCertificats(configProvider, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_PKCS7);
        else if (JnlpParameter.EnumTypeSignature.EBICSTS.equals(pTypeSign) || 
		JnlpParameter.EnumTypeSignature.HCS.equals(pTypeSign) ||
		 JnlpParameter.EnumTypeSignature.HCA.equals(pTypeSign) ||
		 JnlpParameter.EnumTypeSignature.PUB.equals(pTypeSign) )
            loaderAnc.ChargerCertificats(configProvider, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_EBICSTS);
        else
            loaderAnc.ChargerCertificats(configProvider, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_NONE);

	// An empty array rather than null comes back when nothing loaded, so callers can fill the
	// combo box either way.
	if (!loaderAnc.getListCertificatInfo().isEmpty()) {
	    Object[] listNomCertificats = CertificatLoaderBase.getListNomCertificat(loaderAnc.getListCertificatInfo()).toArray();
	    return listNomCertificats;
	} else {
	    log.error("Aucun certificat valide ou aucun certificat dans le magasin");
	    return new Object[0];
	}

    }
    
    /**
     * Remplir la combobox des certificats
     * 
     * @param pFiltre
     * @return
     */
    public Object[] buildListCertificats(String pFiltre, JnlpParameter.EnumTypeSignature pTypeSign) {

	// Same selection and filtering as buildListCertificatsAnc, but the result is kept in loader,
	// so the two loaders stay independent.
	if (UtilsOS.is_OS_LINUX) {
	    log.debug("Plateforme LINUX");
	    loader = new CertificatLoaderMacOs();
	} else {
	    if (UtilsOS.is_OS_MAC_OSX) {
		log.debug("Plateforme MACOS");
		loader = new CertificatLoaderMacOs();
	    } else {
		log.debug("Plateforme WINDOWS");
		loader = new CertificatLoaderWindows();
	    }
	}

	ConfigProvider configProvider = new ConfigProvider();
        if ( JnlpParameter.EnumTypeSignature.PKCS7.equals( pTypeSign )  )
            loader.ChargerCertificats(configProvider, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_PKCS7);
        else if (JnlpParameter.EnumTypeSignature.EBICSTS.equals(pTypeSign) || 
		JnlpParameter.EnumTypeSignature.HCS.equals(pTypeSign) ||
		 JnlpParameter.EnumTypeSignature.HCA.equals(pTypeSign) ||
		 JnlpParameter.EnumTypeSignature.PUB.equals(pTypeSign) )
            loader.ChargerCertificats(configProvider, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_EBICSTS);
        else
            loader.ChargerCertificats(configProvider, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_NONE);

	if (!loader.getListCertificatInfo().isEmpty()) {
	    Object[] listNomCertificats = CertificatLoaderBase.getListNomCertificat(loader.getListCertificatInfo()).toArray();
	    return listNomCertificats;
	} else {
	    log.error("Aucun certificat valide ou aucun certificat dans le magasin");
	    return new Object[0];
	}

    }
    
    /**
     * The key is looked up in ResourceMsg; an unknown key makes getString throw
     * MissingResourceException before any dialog shows.
     */
    public void ShowErreur(String pCle) {
	MessageBox.ShowError(view, log, ResourceMsg.getString(pCle), ResourceMsg.getString("fensign.erreur.title"));
    }
    
    public void ShowInfo(String pCle) {
	MessageBox.ShowInfo(view, log, ResourceMsg.getString(pCle), ResourceMsg.getString("fensign.info.title"));
    }
    
    /**
     * Reloads the stored configuration on each call and, when foreground display is on, drops
     * always-on-top from view so the dialog is not hidden behind it; it is not restored
     * afterwards. The text joins with CRLF, e.g. key text "Failed" and complement "timeout" give
     * "Failed\r\ntimeout".
     */
    public void ShowErreur(String pCle, String pMessageComplementaire ) {
	// Ne plus forcer le premier plan de la fenetre pour afficher le message
	ApplicationConfig configApp = ApplicationConfigPersistance.ChargerConfig();
	if (configApp.isAffPremierPlan()) {
	    this.view.setAlwaysOnTop(false);
	}
	String msg = ResourceMsg.getString(pCle);
	msg = msg + "\r\n";
	msg = msg + pMessageComplementaire;
	MessageBox.ShowError(view, log, msg, ResourceMsg.getString("fensign.erreur.title"));
	
    }
    
    /**
     * Log les providers disponibles
     */
    public void LogProvider() {

	// Logs the OS name, then each registered provider in Security preference order, then the name
	// SignatureBase reports.
	log.debug(UtilsOS.OS_NAME);
	// Afficher les providers
	Provider tab[] = Security.getProviders();

	for (int i = 0; i < tab.length; i++) {
	    log.debug(tab[i].getName());
	}
	
	log.debug( "Provider Name : " + SignatureBase.getProviderName());

    }


   /**
    * Returns the static bundle, shared by every controller instance.
    */
   public ResourceBundle GetResourceMsg()
   {
	return ResourceMsg;
   }
    
}
