package com.dallavio.integration.post.rest.services;

import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.rest.ListeMessageSignatureParLot;
import com.dallavio.signature.integration.rest.MessageSignature;

import java.io.File;
import java.util.List;

/**
 * Wraps a single ClientRestPost. Each request clears headers and HTTP properties first, so values
 * from an earlier call are not carried into the next one.
 */
public class ServicePostREST {
	
	ClientRestPost rest = null;
	private ProxyConfig proxyConfig = null;

    public ServicePostREST() 
	{
		rest = new ClientRestPost();
	}
	
	/**
	 * Initialise les infos de proxies
	 * @param pProxyConfig
	 */
	public void InitProxy(ProxyConfig pProxyConfig)
	{
		// A proxy is set with credentials only when the identifier is non-empty. If the client
		// already has a proxy configured, only the security mode is reapplied.
		this.proxyConfig=pProxyConfig;
		if(proxyConfig==null)
			rest.InitProxy(proxyConfig.getSecurityMode())		;
		else if(rest.IsProxyConfig()==false)
		{
			if(proxyConfig.isProxyDefini())
			{
				if(proxyConfig.getIdentifiant().isEmpty()==false)
				{
					rest.InitProxy(proxyConfig.getSecurityMode(),proxyConfig.getUrl(),proxyConfig.getPort(),proxyConfig.getIdentifiant(),proxyConfig.getMdp());
				}
				else
					rest.InitProxy(proxyConfig.getSecurityMode(),proxyConfig.getUrl(),proxyConfig.getPort());
			}
			else
				rest.InitProxy(proxyConfig.getSecurityMode());
		}
		else
			rest.InitProxy(proxyConfig.getSecurityMode())		;
	}
	
	/**
	 * Envoi une requête GET et retourne le fichier dans un flux binaire via un fichier 
	 * @param pUrl
	 * @param pTokenAuth
	 * @param pFichier
	 * @return ClientRestReponsePost
	 */
	public ClientRestReponsePost TelechargerBordereau(String pUrl,String pTokenAuth,File pFichier)
	{
		// The token travels in the X-Auth-Token header, while Accept is set as an HTTP property.
		rest.ClearHeader();
		rest.AddHeader("X-Auth-Token", pTokenAuth);
		rest.ClearHttpProperty();
		rest.AddHttpProperty("Accept", "*");
		return rest.HttpTelecharger(pUrl, pFichier);
	}
	
	/**
	 * Envoi une requête GET pour les bordereaux d'un lot de dépôts
	 * @param pUrl
	 * @param pTokenAuth
	 * @param idsDepots
	 * @return ClientRestReponsePost
	 */
	public ClientRestReponsePost TelechargerBordereauxParLot(String pUrl,String pTokenAuth,List<Integer> idsDepots)
	{
		rest.ClearHeader();
		rest.AddHeader("X-Auth-Token", pTokenAuth);
		rest.ClearHttpProperty();
		rest.AddHttpProperty("Accept", "*");
		pUrl = completerUrlAvecIdsDepots(pUrl, idsDepots);
		return rest.HttpGET(pUrl);
	}
	
	/**
	 * Complete l'url pour le téléchargement par lot en concaténant les id dans "idsDepots"
	 * @param pUrl
	 * @param idsDepots
	 * @return
	 */
	private String completerUrlAvecIdsDepots(String pUrl,List<Integer> idsDepots) {
		// For ids [12, 7] this gives pUrl?idsDepots=12,7. The final substring drops the trailing
		// comma.
		StringBuilder urlBuilder = new StringBuilder(pUrl);
		urlBuilder.append("?idsDepots=");
		for(Integer idDepot : idsDepots)
			urlBuilder.append(idDepot).append(",");
		return urlBuilder.substring(0,urlBuilder.length() - 1);
	}
	
	/**
	 * Envoi une requête GET et retourne le fichier dans un flux binaire via un fichier 
	 * @param pUrl
	 * @param pTokenAuth
	 * @param pFichier
	 * @return ClientRestReponsePost
	 */
	public ClientRestReponsePost TelechargerFichier(String pUrl,String pTokenAuth,String pAccept,File pFichier)
	{
		// Unlike TelechargerBordereau, Accept is sent here as a header with the caller's value.
		rest.ClearHttpProperty();
		rest.ClearHeader();
		rest.AddHeader("X-Auth-Token", pTokenAuth);
		rest.AddHeader("Accept", pAccept);
		return rest.HttpTelecharger(pUrl, pFichier);
	}
	

	/**
	 * Envoi une requête GET et retourne l'ensemble des fichiers dans un fichier zip en par lot 
	 * @param pUrl
	 * @param pTokenAuth
	 * @param pAccept
	 * @param idsDepot
	 * @param pFichier
	 * @return
	 */
	public ClientRestReponsePost TelechargerFichiersParLot(String pUrl,String pTokenAuth,String pAccept,List<Integer> idsDepot,File pFichier)
	{
		rest.ClearHttpProperty();
		rest.ClearHeader();
		rest.AddHeader("X-Auth-Token", pTokenAuth);
		rest.AddHeader("Accept", pAccept);
		pUrl = completerUrlAvecIdsDepots(pUrl, idsDepot);
		return rest.HttpTelecharger(pUrl, pFichier);
	}
	
	/**
	 * Envoi au serveur les infos signature de chaque fichier
	 * @param pUrl
	 * @param pTokenAuth
	 * @param pMsg
	 * @return ClientRestReponsePost
	 */
	public ClientRestReponsePost EnvoyerSignature(String pUrl,String pTokenAuth,MessageSignature pMsg)
	{
		//set header 
		rest.ClearHeader();
		rest.AddHeader("X-Auth-Token", pTokenAuth);
		//set property
		rest.ClearHttpProperty();
		rest.AddHttpProperty("Content-Type","application/json");
		rest.AddHttpProperty("Accept", "*");
		// getBytes() without a charset encodes the JSON in the platform default charset.
		return rest.HttpPOST(pUrl, pMsg.toJSON().getBytes());
	}
	
	/**
	 * Envoi le lot contenant les informations de signature des fichiers
	 * @param pUrl
	 * @param pTokenAuth
	 * @param pMsg
	 * @return
	 */
	public ClientRestReponsePost EnvoyerSignatureParLot(String pUrl,String pTokenAuth,ListeMessageSignatureParLot pMsg)
	{
		//set header 
		rest.ClearHeader();
		rest.AddHeader("X-Auth-Token", pTokenAuth);
		//set property
		rest.ClearHttpProperty();
		rest.AddHttpProperty("Content-Type","application/json");
		rest.AddHttpProperty("Accept", "*");
		return rest.HttpPOST(pUrl, pMsg.toJSON().getBytes());
	}
	

	/**
	 * The certificate goes through the same JSON POST as a signature.
	 */
	public ClientRestReponsePost EnvoyerCertificat(String pUrl,String pTokenAuth,MessageSignature pMsg)
	{
		return EnvoyerSignature(pUrl, pTokenAuth, pMsg);
	}
}
