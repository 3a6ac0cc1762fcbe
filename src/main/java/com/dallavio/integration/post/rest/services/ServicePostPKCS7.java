/*
 * Signs a list of deposits with a PKCS#7 signer and posts each signature as JSON to return URLs
 * taken from launch parameters, authenticated by a session token. The constructor copies the URLs,
 * token, batch flag and batch size. signerEtEnvoyerDepots loads the certificate once and exports
 * it to PEM. It then either groups deposits into batches posted to one batch URL, or posts each
 * deposit to its own URL built from a {idDepot} template. preparerSignature does the per-file
 * signing used by both paths. Any failed signature or non-200 reply throws at once, so deposits
 * already sent stay sent.
 */
package com.dallavio.integration.post.rest.services;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.certificat.loader.CertificatX509Utils;
import com.dallavio.integration.post.app.JnlpParameterPOST;
import com.dallavio.integration.post.controller.DepotASigner;
import com.dallavio.signature.SignaturePKCS7;
import com.dallavio.signature.integration.ProxyConfig;

import jakarta.xml.bind.DatatypeConverter;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicePostPKCS7 implements ServicePostSign {
	private static final Logger log = LoggerFactory.getLogger(ServicePostPKCS7.class);

	private String urlRetourSign = "";
	private String urlRetourSignParLot = "";
	private String urlRetourCert = "";
	private String tokenSession = "";
	/**
	 * Upper bound on deposits per batch request in batch mode; the constructor overwrites the -1
	 * default.
	 */
	private int nbSignatureParLot = -1;
	private boolean signatureParLot = false;
		
	public ServicePostPKCS7(JnlpParameterPOST jnlpParams,int pNbrDepotParLot) {
		urlRetourSign = jnlpParams.getUrlRetourSign();
		urlRetourSignParLot = jnlpParams.getUrlRetourSignParLot();
		urlRetourCert = jnlpParams.getUrlRetourCert();
		tokenSession = jnlpParams.getTokenAuthentification();
		signatureParLot = jnlpParams.isSignatureParLot();
		nbSignatureParLot = pNbrDepotParLot;
	}

	@Override
	public void annuler(List<DepotASigner> listDepots) throws ServicePostSignException {
		ServicePostREST srvPOST = new ServicePostREST();
		ClientRestReponsePost reponse = null;
		// Proxy settings are resolved from the single-deposit return URL.
		ProxyConfig proxy = ServiceProxy.trouverProxyConfig(urlRetourSign);
		srvPOST.InitProxy(proxy);

		MessageSignaturePOST msg = new MessageSignaturePOST();
		// One message built by addSignatureNull is created before the loop and posted unchanged
		// for every deposit.
		msg.addSignatureNull();

		// Envoi des signature 1 par 1
		log.debug("Debut boucle signature des depots ----");
		for (DepotASigner depotASigner : listDepots) {
			String url = urlRetourSign;
			// replace returns a new string, so the urlRetourSign template stays intact for the
			// next deposit; e.g. ".../{idDepot}/signature" with id 42 gives ".../42/signature".
			url = url.replace("{idDepot}", String.valueOf(depotASigner.getFichierASigner().getIdFichier()));
			log.debug("Url de retour : " + url);
			reponse = srvPOST.EnvoyerSignature(url, tokenSession, msg);
			// Only exactly 200 counts as success; any other code, including other 2xx, stops the
			// loop, and deposits already cancelled are not rolled back.
			if (reponse.getCode() != 200) {
				log.error(Integer.toString(reponse.getCode()));
				log.error(reponse.getMessage());
				throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ANNULATION_SIGNATURE);
			}
		}
	}

	@Override
	public void signerEtEnvoyerDepots(List<DepotASigner> listDepots,CertificatInfo pCertInfo) throws ServicePostSignException {
		log.debug("signerEtEnvoyerDepots() - Mode Signature par lot : {}",signatureParLot);
		
		// Récupération du certificat
		String certificatPem = "";
		// The certificate must load before anything is signed; on failure nothing has been sent.
		if (!pCertInfo.RecupererCertificat("")) {
			log.error("Impossible de recuperer le certificat");
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_RECUPERATION_CERTIFICAT);
		}
		log.debug(pCertInfo.getAlias());
		log.debug(pCertInfo.getNom());
		// The PEM is exported once and the same string goes into every signature message.
		certificatPem = CertificatX509Utils.exportToPem(pCertInfo.getCertificat());

		// A single signer instance is reused for all deposits in either mode.
		SignaturePKCS7 sign = new SignaturePKCS7();
		
		ClientRestReponsePost reponse = null;
		ServicePostREST srvPOST = new ServicePostREST();
		ProxyConfig proxy = ServiceProxy.trouverProxyConfig(urlRetourSign);
		srvPOST.InitProxy(proxy);
		
		// Si signature par lot activée et qu'une url de retour pour la signature par lot est fourni
		if(signatureParLot && !urlRetourSignParLot.equals("")) {
			// Index into listDepots shared across batches; each outer pass resumes where the
			// previous batch stopped.
			int indiceDepot = 0;
			// Traitement des depots
			while(indiceDepot<listDepots.size()) {				
				// Creation d'un lot de depot a signer, composé des signatures pour chacun des fichiers
				ListeMessageSignatureParLotPOST listeMsgParLot = new ListeMessageSignatureParLotPOST();
				
				// Préparation de la signature de chaque fichiers
				int nbDepot = 0;
				// Fills one batch until it holds nbSignatureParLot entries or the list runs out;
				// e.g. 5 deposits with a size of 2 give batches of indices 0-1, 2-3 and 4, so
				// three POSTs.
				while(nbDepot<nbSignatureParLot && indiceDepot<listDepots.size())  {
					MessageSignatureParLotPOST msgParLot = new MessageSignatureParLotPOST();
					MessageSignaturePOST msg = preparerSignature(listDepots.get(indiceDepot),sign,pCertInfo,certificatPem);
					msgParLot.setInfoSignature(msg);
					msgParLot.setIdDepot(listDepots.get(indiceDepot).getFichierASigner().getIdFichier());
					listeMsgParLot.ajouterSignature(msgParLot); 
					
					indiceDepot++;
					nbDepot++;
				}
				
				// Envoi de la signature vers le back
				log.debug("Url de retour de signature par lot : " + urlRetourSignParLot);
				// Each batch is posted only after all its files are signed; a failure in a later
				// batch throws after earlier batches were accepted.
				reponse = srvPOST.EnvoyerSignatureParLot(urlRetourSignParLot, tokenSession, listeMsgParLot);
				if (reponse.getCode() != 200) {
					log.error(Integer.toString(reponse.getCode()));
					log.error(reponse.getMessage());
					throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);
				}
			}				
			
		}
		// Mode traditionnel, on envoi les signatures une à une
		else {
			// Envoi des signature 1 par 1
			for (DepotASigner depotASigner : listDepots) {
				// Each deposit is signed and then posted straight away, so a signing failure on
				// one deposit leaves the earlier ones already sent.
				MessageSignaturePOST msg = preparerSignature(depotASigner,sign,pCertInfo,certificatPem);
				
				String url = urlRetourSign;
				url = url.replace("{idDepot}", String.valueOf(depotASigner.getFichierASigner().getIdFichier()));
				log.debug("Url de retour : " + url);
				reponse = srvPOST.EnvoyerSignature(url, tokenSession, msg);
				if (reponse.getCode() != 200) {
					log.error(Integer.toString(reponse.getCode()));
					log.error(reponse.getMessage());
					throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);
				}
			}			
		}
	}

	/**
	 * Chooses zip or plain-file signing from the deposit's isZipFile flag and wraps the result in
	 * a message for that file id; a null result from the signer is treated as failure.
	 */
	private MessageSignaturePOST preparerSignature(DepotASigner depotASigner,SignaturePKCS7 sign, CertificatInfo pCertInfo,String certificatPem) throws ServicePostSignException {
		// On signe le fichier
		byte[] dataSign = null; 
		File fileToSign= depotASigner.getFileFichierASigner();
		if (depotASigner.getFichierASigner().isZipFile())
			dataSign = sign.SignerFichierZip(pCertInfo, fileToSign);
		else
			dataSign = sign.SignerFichier(pCertInfo, fileToSign);
		if (dataSign == null) {
			log.error("La signature du depot a echoue. Depot id : " + depotASigner.getFichierASigner().getIdFichier());
			// A signing failure reports the same type code as a failed send.
			throw new ServicePostSignException(ServicePostSignException.enumServicePostSignTypeException.ERREUR_ENVOI_SIGNATURE);
		}
		log.debug("- SIGNATURE --------------------------------------------------------------------");
		// The full signature bytes are logged as hex at debug level.
		log.debug(DatatypeConverter.printHexBinary(dataSign));
		
		// Préparation du message de retour
		MessageSignaturePOST msg = new MessageSignaturePOST();
		// The message carries the file id, the raw signature bytes and the signer's PEM
		// certificate.
		msg.addSignature(depotASigner.getFichierASigner().getIdFichier(), dataSign, certificatPem);
		return msg;
	}

}
