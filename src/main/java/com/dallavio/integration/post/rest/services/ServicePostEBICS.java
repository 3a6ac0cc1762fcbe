package com.dallavio.integration.post.rest.services;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.certificat.loader.CertificatX509Utils;
import com.dallavio.integration.post.app.JnlpParameterPOST;
import com.dallavio.integration.post.controller.DepotASigner;
import com.dallavio.signature.SignatureEBICS;
import com.dallavio.signature.integration.ProxyConfig;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts certificates and EBICS signatures to the URLs from the JNLP parameters with the session
 * token. Any reply other than 200 ends the call with a ServicePostSignException.
 */
public class ServicePostEBICS implements ServicePostSign {
	
	private static final Logger log = LoggerFactory.getLogger(ServicePostEBICS.class);
	
	// Variable pour la connexion à l'authenfier
	private String urlRetourSign = "";    //$NON-NLS-1$
    private String urlRetourSignParLot = "";    //$NON-NLS-1$
    private String urlRetourCert = ""; //$NON-NLS-1$
    private String tokenSession = "";  //$NON-NLS-1$
    private boolean signatureParLot = false;
    private int nbSignatureParLot = -1;
    
	public ServicePostEBICS(JnlpParameterPOST jnlpParams, int pNbrDepotParLot) {

		urlRetourSign = jnlpParams.getUrlRetourSign();
		urlRetourSignParLot = jnlpParams.getUrlRetourSignParLot();
		urlRetourCert = jnlpParams.getUrlRetourCert();
		tokenSession = jnlpParams.getTokenAuthentification();
		signatureParLot = jnlpParams.isSignatureParLot();
		// The lot size must be at least 1 when signing by lot. At zero or less, the batch loop
		// never advances indiceDepot.
		nbSignatureParLot = pNbrDepotParLot;
	}

	/**
	 * Posts only the certificate PEM, with id -1 and an empty signature, to urlRetourCert. The
	 * reply is returned so callers can read orderData from it.
	 */
	private ClientRestReponsePost envoyerCertificatTS(CertificatInfo pCertInfo) throws ServicePostSignException {
		
		String certificatPem = recupererCertificatPem(pCertInfo);
		
		// message de retour
		ClientRestReponsePost reponse = null;

		//Initialisation de la classe pour appel POST
		ServicePostREST srvPOST = new ServicePostREST();
		
		// Init proxy pour le POST
		ProxyConfig proxy = ServiceProxy.trouverProxyConfig(urlRetourCert);
		srvPOST.InitProxy(proxy);

		MessageSignaturePOST msg = new MessageSignaturePOST();

		// Ajout du certificat
		msg.addSignature(-1, "".getBytes(), certificatPem);

		String url = urlRetourCert;

		// Envoi du certificat
		reponse = srvPOST.EnvoyerCertificat(url, tokenSession, msg);

		// Si erreur
		if(reponse.getCode() != 200){

			// Log identifiant si erreur
			log.error(Integer.toString(reponse.getCode()));
			log.error(reponse.getMessage());
			// Any status other than 200 counts as failure, including other 2xx codes.
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_CERTIFICAT);	 

		}
		return reponse;
	}
	
	/**
	 * TS enrolment only posts the certificate. No orderData is signed.
	 */
	public ClientRestReponsePost enrollerCertificatTS(CertificatInfo pCertInfo) throws ServicePostSignException {
		return envoyerCertificatTS(pCertInfo);
	}
	
	/**
	 * Posts the certificate, then signs the returned orderData with that same certificate.
	 */
	public ClientRestReponsePost enrollerCertificatH3K(CertificatInfo pCertInfo) throws ServicePostSignException {
		
		log.debug("enrollerCertificatH3K()");
		
		// message de retour
		ClientRestReponsePost reponse = null;

		log.debug("Envoie des informations sur le nouveau certificat");
		reponse = envoyerCertificatTS(pCertInfo);		

		// Orderdata
		byte[] orderData = null;
		
		log.debug("Tentative de recuperation de la reponse du serveur sur le nouveau certificat");
		orderData = recupererOrderData(reponse);
		
		return signerEtEnvoyerData(orderData, pCertInfo);
	}
	
	/**
	 * The new certificate is posted, but the returned orderData is signed with the old one.
	 */
	public ClientRestReponsePost renouvellerCertificatTS(CertificatInfo pNouveauCertificat, CertificatInfo pAncienCertificat) throws ServicePostSignException {
		
		log.debug("renouvellerCertificatTS()");
		
		// message de retour
		ClientRestReponsePost reponse = null;

		log.debug("Envoie des informations sur le nouveau certificat");
		reponse = envoyerCertificatTS(pNouveauCertificat);		

		// Orderdata
		byte[] orderData = null;
		
		log.debug("Tentative de recuperation de la reponse du serveur sur le nouveau certificat");
		orderData = recupererOrderData(reponse);		
		
		return signerEtEnvoyerData(orderData, pAncienCertificat);
	}
	/**
	 * Same steps as H3K enrolment: post the certificate, then sign its orderData with it.
	 */
	public ClientRestReponsePost renouvellerCertificatNonTS(CertificatInfo pCertInfo) throws ServicePostSignException {
		
		log.debug("renouvellerCertificatTS()");
		
		// message de retour
		ClientRestReponsePost reponse = null;

		log.debug("Envoie des informations sur le nouveau certificat");
		reponse = envoyerCertificatTS(pCertInfo);		

		// Orderdata
		byte[] orderData = null;
		
		log.debug("Tentative de recuperation de la reponse du serveur sur le nouveau certificat");
		orderData = recupererOrderData(reponse);
		
		return signerEtEnvoyerData(orderData, pCertInfo);
	}

	/**
	 * The certificate being revoked both is posted and signs the returned orderData.
	 */
	public ClientRestReponsePost revoquerCertificatTS(CertificatInfo pCertInfo) throws ServicePostSignException {
		
		log.debug("revoquerCertificatTS()");
		
		// message de retour
		ClientRestReponsePost reponse = null;

		log.debug("Envoie des informations sur le certificat à revoquer");
		reponse = envoyerCertificatTS(pCertInfo);		

		// Orderdata
		byte[] orderData = null;
		
		log.debug("Tentative de recuperation de la reponse du serveur sur le nouveau certificat");
		orderData = recupererOrderData(reponse);
		
		return signerEtEnvoyerData(orderData, pCertInfo);
	}
	
	/**
	 * Signs raw bytes with no padding and posts the result to urlRetourSign unchanged, with no
	 * {idDepot} replaced.
	 */
	public ClientRestReponsePost signerEtEnvoyerData(byte[] pData, CertificatInfo pCertInfo) throws ServicePostSignException {
		
		log.debug("signerEtEnvoyerData()");
		
		// Certificat
		String certificatPem = "";

		// Récupération du certificat de signature
		if (!pCertInfo.RecupererCertificat("")){ //$NON-NLS-1$

			log.error("Impossible de recuperer le certificat");
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_RECUPERATION_CERTIFICAT);

		}

		log.debug(pCertInfo.getAlias());
		log.debug(pCertInfo.getNom());

		certificatPem = CertificatX509Utils.exportToPem(pCertInfo.getCertificat());

		log.debug("Export certificat au format pem OK");
		
		// Objet signature
		SignatureEBICS sign = new SignatureEBICS();	
		
		// message de retour
		ClientRestReponsePost reponse = null;

		//Initialisation de la classe pour appel POST
		ServicePostREST srvPOST = new ServicePostREST ();

		// Init proxy pour le POST
		ProxyConfig proxy = ServiceProxy.trouverProxyConfig(urlRetourSign);
		srvPOST.InitProxy(proxy);

		// Init padding
		sign.InitPaddingValue(SignatureEBICS.enumPaddingType.PADDING_NONE);
		// A null result means signing failed. It is reported as a send error.
		byte[] dataSign = sign.SignerByteArrayToByteArray(pCertInfo, pData);
		if (dataSign == null) {
			log.error("La signature de l'orderData a echoue");
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);
		}

		log.debug("- SIGNATURE --------------------------------------------------------------------"); //$NON-NLS-1$
		MessageSignaturePOST msg = new MessageSignaturePOST();

		// Ajout de la signature
		msg.addSignature(-1, dataSign, certificatPem);			
		String url = urlRetourSign;

		// Envoi de la signature
		reponse = srvPOST.EnvoyerSignature(url, tokenSession, msg);

		// Si erreur
		if(reponse.getCode() != 200){

			// Log identifiant si erreur
			log.error(Integer.toString(reponse.getCode()));
			log.error(reponse.getMessage());

			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);	 
		}			
		return reponse;
	}
	
	/* (non-Javadoc)
	 * @see com.dallavio.integration.post.rest.services.ServicePostSign#annuler(java.util.List)
	 */
	@Override
	public void annuler (List<DepotASigner> listDepots) throws ServicePostSignException {
		
		//Initialisation de la classe pour appel POST
		ServicePostREST srvPOST = new ServicePostREST ();

		// message de retour
		ClientRestReponsePost reponse = null;

		// Init proxy pour le POST
		ProxyConfig proxy = ServiceProxy.trouverProxyConfig(urlRetourSign);
		srvPOST.InitProxy(proxy);
		
		// One request per deposit, each carrying a null signature. The first reply other than 200
		// stops the loop, so later deposits get no request.
		MessageSignaturePOST msg = new MessageSignaturePOST();

		// Ajout de la signature
		msg.addSignatureNull();			
		log.debug("Debut boucle signature des depots ----");

		//DepotASigner = depot et son fichier associé
		for(DepotASigner depotASigner : listDepots){
			
			// Start from the template each time, because after one replace the placeholder is
			// gone.
			String url = urlRetourSign;
		
			// Remplacer idDepot dans l'url par id du depot
			url = url.replace("{idDepot}", String.valueOf(depotASigner.getFichierASigner().getIdFichier()));
			
			log.debug("Url de retour : "+url);

			// Envoi de la signature
			reponse = srvPOST.EnvoyerSignature(url, tokenSession, msg);

			// Si erreur
			if(reponse.getCode() != 200){

				// Log identifiant si erreur
				log.error(Integer.toString(reponse.getCode()));
				log.error(reponse.getMessage());
				throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);	 
			}
		}//Fin boucle sur les depots
	}
	
	/* (non-Javadoc)
	 * @see com.dallavio.integration.post.rest.services.ServicePostSign#signerEtEnvoyerDepots(java.util.List, com.dallavio.certificat.loader.CertificatInfo)
	 */
	@Override
	public void signerEtEnvoyerDepots(List<DepotASigner> listDepots, CertificatInfo pCertInfo) throws ServicePostSignException{

		log.debug("signerEtEnvoyerDepots()");
		
		// Certificat
		String certificatPem = "";

		// Récupération du certificat de signature
		if (!pCertInfo.RecupererCertificat("")){ //$NON-NLS-1$

			log.error("Impossible de recuperer le certificat");
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_RECUPERATION_CERTIFICAT);

		}

		log.debug(pCertInfo.getAlias());
		log.debug(pCertInfo.getNom());

		certificatPem = CertificatX509Utils.exportToPem(pCertInfo.getCertificat());

		log.debug("Export certificat au format pem OK");

		SignatureEBICS sign = new SignatureEBICS();	

		// message de retour
		ClientRestReponsePost reponse = null;

		//Initialisation de la classe pour appel POST
		ServicePostREST srvPOST = new ServicePostREST ();

		// Init proxy pour le POST
		ProxyConfig proxy = ServiceProxy.trouverProxyConfig(urlRetourSign);
		srvPOST.InitProxy(proxy);
		
		// Lot mode needs both the flag and a non-empty lot URL. Otherwise each deposit is posted
		// on its own.
		if (signatureParLot && !urlRetourSignParLot.equals("")) {
			
			int indiceDepot = 0;
			// With 5 deposits and a lot size of 2, three requests are sent, holding deposits 0-1,
			// 2-3 and 4. An empty list sends nothing.
			while(indiceDepot < listDepots.size()) {
				
				// Liste depots d'un lot
				ListeMessageSignatureParLotPOST listeMsgParLot = new ListeMessageSignatureParLotPOST();
				
				// Chaque lot contient nbSignatureParLot depots
				for (int nbDepot=0; nbDepot<nbSignatureParLot && indiceDepot < listDepots.size(); nbDepot++, indiceDepot++) {		
					
					MessageSignatureParLotPOST msgParLot = new MessageSignatureParLotPOST ();
					
					// Every deposit in a lot is signed before the lot is posted. A signing failure
					// aborts the current lot, but earlier lots have already been sent.
					MessageSignaturePOST msg = preparerSignature(listDepots.get(indiceDepot), sign, pCertInfo, certificatPem);
					
					msgParLot.setInfoSignature(msg);
					msgParLot.setIdDepot(listDepots.get(indiceDepot).getFichierASigner().getIdFichier());
					
					listeMsgParLot.ajouterSignature(msgParLot);
				}
				
				// All lots go to the same URL. The deposit id travels in the body through
				// setIdDepot.
				log.debug("Url de retour de signature par lot : "+urlRetourSignParLot);
				
				// Envoi de la signature
				reponse = srvPOST.EnvoyerSignatureParLot(urlRetourSignParLot, tokenSession, listeMsgParLot);
				
				// Si erreur
				if(reponse.getCode() != 200) {

					// Log identifiant si erreur
					log.error(Integer.toString(reponse.getCode()));
					log.error(reponse.getMessage());
					// A failed lot stops the remaining lots. Lots already sent are not undone.
					throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);	 
				}
			}
		} else {
			
			log.debug("Debut boucle signature des depots ----");

			//DepotASigner = depot et son fichier associé
			for(DepotASigner depotASigner : listDepots){
				
				
				// Each deposit is signed and posted before the next one is signed.
				MessageSignaturePOST msg = preparerSignature(depotASigner, sign, pCertInfo, certificatPem);
				
				String url = urlRetourSign;

				// Remplacer idDepot dans l'url par id du depot
				url = url.replace("{idDepot}", String.valueOf(depotASigner.getFichierASigner().getIdFichier()));

				log.debug("Url de retour : "+url);

				// Envoi de la signature
				reponse = srvPOST.EnvoyerSignature(url, tokenSession, msg);

				// Si erreur
				if(reponse.getCode() != 200){

					// Log identifiant si erreur
					log.error(Integer.toString(reponse.getCode()));
					log.error(reponse.getMessage());
					throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);	 
				}

			}//Fin boucle sur les depots
		}// Fin boucle de signature des dépots
		
	}

	/**
	 * Extrait et décode l'orderData (base64) de la réponse du serveur
	 * @param pReponse
	 * @return
	 */
	private byte[] recupererOrderData(ClientRestReponsePost pReponse) {
		
		// on va récupéré le packet data renvoyé par l'APIRest
		JsonReader rdr = Json.createReader(new ByteArrayInputStream(pReponse.getData()));

		// Lecture du JSON
		JsonObject obj = rdr.readObject();
		
		// The reply must be a JSON object with a Base64 string orderData. A missing key or bad
		// Base64 throws a runtime exception, not a ServicePostSignException.
		String orderData = obj.getString("orderData");  //$NON-NLS-1$
		
		return Base64.getDecoder().decode(orderData.getBytes());
	}
	
	/**
	 * Loads the certificate before exporting it as PEM. A load failure is reported as
	 * ERREUR_RECUPERATION_CERTIFICAT.
	 */
	private String recupererCertificatPem(CertificatInfo pCert) throws ServicePostSignException {
		if (!pCert.RecupererCertificat("")) {
			log.error("Impossible de recuperer le certificat");
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_RECUPERATION_CERTIFICAT);
		}

		log.debug(pCert.getAlias());
		log.debug(pCert.getNom());
		
		return CertificatX509Utils.exportToPem(pCert.getCertificat());
	}
	
	/**
	 * Signe le fichier du dépot et prépare le message de signature
	 * @param depotASigner
	 * @param sign
	 * @param pCertInfo
	 * @param certificatPem
	 * @return
	 */
	private MessageSignaturePOST preparerSignature(DepotASigner depotASigner, SignatureEBICS sign, CertificatInfo pCertInfo, String certificatPem) throws ServicePostSignException {
		// Padding is set on the shared SignatureEBICS, so it must be set again before each deposit
		// is signed.
		sign.InitPaddingValue(depotASigner.getPadding());
		
		byte[] dataSign = null;
		
		File fileToSign = depotASigner.getFileFichierASigner();
		
		// Zip deposits go through SignerFichierZip. The choice comes from the deposit's file flag,
		// not from the File itself.
		if(depotASigner.getFichierASigner().isZipFile()) {
			dataSign = sign.SignerFichierZip(pCertInfo, fileToSign);
		}
		else {
			dataSign = sign.SignerFichier(pCertInfo, fileToSign);
		}
		
		if (dataSign == null){
			
			log.error("La signature du depot à echoué elle est de valeur null. Depot id : " + depotASigner.getFichierASigner().getIdFichier());
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);
		}

		log.debug("- SIGNATURE --------------------------------------------------------------------"); //$NON-NLS-1$
		MessageSignaturePOST msg = new MessageSignaturePOST();

		// Ajout de la signature
		msg.addSignature(depotASigner.getFichierASigner().getIdFichier(), dataSign, certificatPem);
		
		return msg;
		
	}
}
