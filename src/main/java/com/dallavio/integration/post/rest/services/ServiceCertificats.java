package com.dallavio.integration.post.rest.services;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.certificat.loader.CertificatLoaderBase;
import com.dallavio.certificat.loader.CertificatLoaderMacOs;
import com.dallavio.certificat.loader.CertificatLoaderWindows;
import com.dallavio.certificat.loader.CertificatX509Utils;
import com.dallavio.certificat.loader.ConfigProvider;
import com.dallavio.signature.UtilsOS;
import com.dallavio.signature.integration.parameter.JnlpParameter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCertificats {
	
	private static final Logger log = LoggerFactory.getLogger(ServiceCertificats.class);

	/**
	 * Contruit la liste des certificats en fonction du fitre et du type de certificats demandés
	 * @param pConfig
	 * @param pFiltre
	 * @param pTypeSign
	 * @return
	 */
	public static List<CertificatInfo> buildListCertificats (ConfigProvider pConfig, String pFiltre, JnlpParameter.EnumTypeSignature pTypeSign){
		
		// Selon l'OS on choisit le chargeur de certificats
		CertificatLoaderBase loader = null;
		
		// OS Linux
		if (UtilsOS.is_OS_LINUX){
		
			log.debug("Plateforme LINUX");	
			
			// Linux reuses the macOS loader. Any OS not flagged as Linux or macOS falls through to
			// the Windows loader.
			loader = new CertificatLoaderMacOs();
			
		}else{
			
			// OSX
			if (UtilsOS.is_OS_MAC_OSX){
				
				log.debug("Plateforme MACOS");	
				
				loader = new CertificatLoaderMacOs();
				
			}else{
				// Windows
				log.debug("Plateforme WINDOWS");	
				
				loader = new CertificatLoaderWindows();	
				
			}
				
		}
			
		// PKCS7
		if (JnlpParameter.EnumTypeSignature.PKCS7.equals(pTypeSign)){
				
			loader.ChargerCertificats(pConfig, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_PKCS7);
		
		}else if (JnlpParameter.EnumTypeSignature.EBICSTS.equals(pTypeSign) || JnlpParameter.EnumTypeSignature.HCS.equals(pTypeSign) || JnlpParameter.EnumTypeSignature.HCA.equals(pTypeSign) || JnlpParameter.EnumTypeSignature.PUB.equals(pTypeSign) ) {
			
			// HCS, HCA and PUB share the EBICSTS certificate filter with EBICSTS.
			loader.ChargerCertificats(pConfig, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_EBICSTS);
	
		}else {
			
			// Any other type, including a null pTypeSign, loads with no type filter.
			loader.ChargerCertificats(pConfig, pFiltre, CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_NONE);
			
		}
		
		return loader.getListCertificatInfo();
	
	}
	
	/**
	 * Transfère la liste de CertificatInfo en liste de nom de certificats
	 * @param pListCertInfo
	 * @return
	 */
	public static List <String> getListNomCertificat (List<CertificatInfo> pListCertInfo){
		
		// A null or empty input gives an empty list, never null. Names keep the input order.
		log.debug("Certificat ajouté a la liste :");
		
		// Liste des noms
		List <String> listCertNom = new ArrayList<>();
		
		// Init de la liste des certificats d'authentification
		if (pListCertInfo != null && !pListCertInfo.isEmpty()){
			
			for(CertificatInfo cert : pListCertInfo){
				
				log.debug(cert.getNom());
				
				listCertNom.add(cert.getNom());
					
			}// fin parcours liste des certificats
			
		}// Fin test de la liste des certs e authentif

		// Retour
		return listCertNom;
		
	}
	
	/**
	 * Recherche si le certificat est dans la liste, si oui le retire
	 * @param pListCert
	 * @param pCert
	 * @return
	 */
	public static List<CertificatInfo> retirerCertificat (List<CertificatInfo> pListCert, CertificatInfo pCert){
				
		// Recherche des infos de l'objet CertificatInfo
		if (pListCert == null || pCert == null){
			
			// Null arguments return null, the same result as when no match is found below.
			return null;
			
		}
		
		// Variables 
		CertificatInfo certARetirer = null;
		
		//Lancement de la recherche
		for(CertificatInfo cert : pListCert){

			// A match needs both the same serial and the same end-of-validity date. Only the first
			// match is removed.
			if(CertificatX509Utils.GetSerial(cert.getCertificat()).equals(CertificatX509Utils.GetSerial(pCert.getCertificat())) && 
					CertificatX509Utils.GetDateFinValidite(cert.getCertificat()).equals(CertificatX509Utils.GetDateFinValidite(pCert.getCertificat()))){
				
				certARetirer = cert;
				
				break;

			}
			
		}// Fin for boucle sur la liste
		
		// Si le certificat à été trouvé :
		if (certARetirer != null){
			
			// On le retire
			log.debug("On retire le certificat : " + CertificatX509Utils.GetSerial(certARetirer.getCertificat()));
			pListCert.remove(certARetirer);
			
			// The list passed in is changed in place and returned as is.
			return pListCert;
			
		}
			
		return null;
}

}
