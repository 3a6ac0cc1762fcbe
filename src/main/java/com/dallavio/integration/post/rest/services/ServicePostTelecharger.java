package com.dallavio.integration.post.rest.services;

import com.dallavio.integration.post.app.JnlpParameterPOST;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.controller.DepotASigner;
import com.dallavio.integration.post.controller.FichierTelecharger;
import com.dallavio.lot.BordereauParLot;
import com.dallavio.signature.SignatureEBICS;
import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.gstfichierasign.GestionFichierASignerException;
import com.dallavio.signature.integration.parameter.JnlpParameter;
import com.dallavio.utils.FNomFichier;
import com.dallavio.utils.GZipService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicePostTelecharger
{
    protected final Logger log = LoggerFactory.getLogger(ServicePostTelecharger.class);

    // Mode d'acces HTTP ou HTTPS
    public static boolean MODE_HTTPS = true; 
    public static boolean MODE_SSL_VERIFICATION = true;
    
    // Repertoire ou seront copies les fichiers telecharges depuis le serveur
    private FNomFichier repertoireTelechargement = null;

    // Observable Context best pratice => Utilise le design pattern Observable-Observers
    private static ObservableContext context = null;
    
    // Nombre de depots par lot
    private int nbDepotParLot = -1;


    /**
     * Only the directory of the given name is kept. The lot size set here is used only by the
     * batch download.
     */
    public ServicePostTelecharger(FNomFichier pRepertoireTelechargement, int pNbrDepotParLot)
    {
        // Nous s'assurons que le repertoire existe
        FNomFichier.CreerRepertoireSiBesoin(pRepertoireTelechargement.getRepertoire());
        
        // Telechargement dans le repertoire des fichiers signes
        repertoireTelechargement = new FNomFichier();
        repertoireTelechargement.setRepertoire(pRepertoireTelechargement.getRepertoire());
        
        // Nombre de depots par lots
        nbDepotParLot = pNbrDepotParLot;
    }
    
    
    /**
     * Initialiser l'observable context
     *  - Notifier les informations de telechargement aux observateurs
     */
    public static void InitObservableContext(ObservableContext pContext)
    {
    	context = pContext;
    }
    
    
    /**
     * Telechargement d'une liste de fichiers acquises
     * -  Parametres extrait de l'ouverture de la page web
     * 	-- Recuperer l'url de la page web
     *  -- Demander la recuperation des parametres
     */
    public List<DepotASigner> TelechargerFichiersDepots(JnlpParameterPOST pJnlp) throws PostServiceException,
    																						GestionFichierASignerException
    {
    	// The counters are reset before any check, so observers see the announced total even if
    	// the download fails later. The context is static and shared by every instance; nothing is
    	// notified until InitObservableContext has been called.
    	if (context != null && pJnlp != null) {
    		// notifier du debut de l'upload d'un lot de fichier
    		context.setTelechargerNbrFichier(pJnlp.getListIdDepot().size());
    		context.setTelechargerTailleFichier(0);
    		context.setTelechargerTailleFichierEnCours(0);
    		context.notifierObservateurs(ObservableContext.enumTypeNotification.TELECHARGER_COMPTEUR);
    	}
    	
        log.debug("TelechargerFichiersDepots()");

        // Creer le tableau des fichiers a signer
        List<DepotASigner> listFichiersASigner = new ArrayList<>();
        
    	// Verifier que la liste des depots existe bien
        if (pJnlp == null) 
        {
        	// A null parameter set gives an empty list rather than an error.
        	return listFichiersASigner;
        }
    	
        // Fichier telecharge
        if (repertoireTelechargement == null)
        {
            log.error(PostServiceException.enumTypePostServiceException.REPERTOIRE_TELECHARGEMENT_NON_DEFINI.name());
            throw new PostServiceException(PostServiceException.enumTypePostServiceException.REPERTOIRE_TELECHARGEMENT_NON_DEFINI);
        }

        // trouver config proxy pour HTTPs
        ProxyConfig proxyConfig = ServiceProxy.trouverProxyConfig(pJnlp.getUrlGetData());

        // Nom du fichier signé copier depuis le serveur
        FNomFichier fichierSign = new FNomFichier();
        // Every temporary file goes into a Signatures folder under the temp directory. The
        // bordereaux share this folder, so the cleanup below covers both.
        fichierSign.setRepertoire(FNomFichier.getRepertoireTmp());
        fichierSign.setExtension("sig");
        fichierSign.AddSousRepertoire("Dallavio");
        fichierSign.AddSousRepertoire("AppSignature");
        fichierSign.AddSousRepertoire("Signatures");
        FNomFichier.CreerRepertoireSiBesoin(fichierSign.getRepertoire());
        
        // Nom du fichier BordereauEbicsTS copier depuis le serveur
        FNomFichier fichierBordereau =new FNomFichier();
        fichierBordereau.setRepertoire(fichierSign.getRepertoire());
        // Effacer le contenu du repertoire avant telechargement des nouveaux fichiers
        FNomFichier.SupprimerToutFichier(fichierSign.getRepertoire(), "");

        // Appel du web service pour recuperer le fichier
        // si le fichier JNLP possede une URL pour le telechargement par lots
        //    => Processus de telechargement par lots
        // si non 
        //    => Processus de telechargement fichier par fichier
        if ( pJnlp.isSignatureParLot() == true && !"".equals(pJnlp.getUrlRetourDataParLot()))
        	return TelechargerFichiersParLotDepuisServeur(fichierSign, fichierBordereau, pJnlp, proxyConfig);
        else
        	return TelechargerFichiersDepuisServeur(fichierSign, fichierBordereau, pJnlp, proxyConfig);
    }
    
 
    
    
    /**
     * Telechargement d'une liste de fichiers acquises
     * -  Parametres extrait de l'ouverture de la page web
     * 	-- Recuperer l'url de la page web
     *  -- Demander la recuperation des parametres
     */
    private List<DepotASigner> TelechargerFichierDepuisJNLP(FNomFichier pFichierSign,
            												FNomFichier pFichierRepresentation,
            												JnlpParameterPOST param,
            												ProxyConfig pProxyConfig) throws GestionFichierASignerException
    {
        // Creer le tableau des fichiers a signer
        List<DepotASigner> listFichiersASigner = new ArrayList<>();
        
    	// Fichier telecharge
    	FichierTelecharger fichierASigner = null;
    	FichierTelecharger bordereau = null;
    	
        // Fichier temporaire
        File fichier = null;
        File fichierBord = null;
        
        // Fichier en Base 64
        String data = null;
        	
        ////////////////////////////////////////////
        //   Itérer la liste des lots de documents //
        ///////////////////////////////////////////
        
    	if ( param.getListIdDepot().size() != param.countDocumentData() )
    		throw new GestionFichierASignerException();
    	
    	for (int indice = 0; indice < param.getListIdDepot().size(); indice++)
	    {	
    		int idFichier = -1;
    	  	if (! param.getListIdDepot().get(indice).equals(""))
    	  	{
    	  		idFichier = Integer.parseInt(param.getListIdDepot().get(indice));
    	  	}
    		
	    	// Recuperation du fichier a signer
    	    data = param.getDocumentData(indice);
    	    SauverFichier(new File(pFichierSign.getNomComplet()), data.getBytes(), true);
	        // Cree la struct pour le fichier telecharge
	        fichierASigner = new FichierTelecharger(idFichier, fichier.getPath(), false);
	        // Recuperation du bordereau 
            bordereau = new FichierTelecharger(idFichier, fichier.getPath(), false);
	        log.debug("Recuperation du fichier " + idFichier + " OK !");
            // Ajout de la collection + la liste de fichier a telecharger
            listFichiersASigner.add(new DepotASigner(fichierASigner, bordereau));
	    }

    	return listFichiersASigner;
    }
    
    
    /**
     * Telechargement d'un fichier sur le serveur
     *  -- Boucler sur les id des fichiers a telecharger
     *  	-- Recuperer le fichier parmis la liste des fichiers a telecharger
     *  	-- Transformer le fichier recu en donnees binaires
     *  	-- Ecrire le fichier dans le repertoire local
     *  	-- Recuperer le bordereau si necessaire
     */
    private List<DepotASigner> TelechargerFichiersDepuisServeur(FNomFichier pFichierSign,
            													FNomFichier pFichierRepresentation,
            													JnlpParameterPOST param,
            													ProxyConfig pProxyConfig) throws GestionFichierASignerException
    {
        // Creer le tableau des fichiers a signer
        List<DepotASigner> listFichiersASigner = new ArrayList<>();
        
    	// Fichier telecharge
        ClientRestReponsePost reponseFichierASigner = null;
        
        // Fichier temporaire
        File fichier = null;
        File fichierBord = null;
        
        ////////////////////////////////////////////
        //   Itérer la liste des lots de documents //
        ///////////////////////////////////////////

    	for (int indice = 0; indice < param.getListIdDepot().size(); indice++)
	    {	
    		// The counter is 1-based: the first deposit is reported as file 1.
    		if (context != null) {
        		// notifier du debut de l'upload du fichier
        		context.setTelechargerCompteurFichier(indice+1);
        		context.setTelechargerTailleFichier(0);
        		context.setTelechargerTailleFichierEnCours(0);
        		context.notifyObservers(ObservableContext.enumTypeNotification.TELECHARGER_COMPTEUR);
        	}

    		// An empty id becomes -1 and is put into the URL as "-1". A non-numeric id throws
    		// NumberFormatException, which this method does not catch.
    		int idFichier = -1;
    	  	if (! param.getListIdDepot().get(indice).equals(""))
    	  	{
    	  		idFichier = Integer.parseInt(param.getListIdDepot().get(indice));
    	  	}
    		
	    	// Copier les datas dans un fichier temporaire
	        fichier = pFichierSign.CreerFichierNomAleatoire("Fic_", "");
	        fichierBord = pFichierRepresentation.CreerFichierNomAleatoire("Bord_", "");

	        // Recuperation du fichier
            String url = param.getUrlGetData();
            // The server URL carries an {idDepot} placeholder that is replaced for each deposit;
            // every occurrence is replaced.
            url = url.replace("{idDepot}", String.valueOf(idFichier));
            // TYPE SIGNATURE == CMS
            if (JnlpParameter.EnumTypeSignature.PKCS7.equals(param.getTypeSignature()))
            {
                // In PKCS7 mode the downloaded content is the document to sign and also serves as
                // its bordereau, so both entries point to the same file.
                reponseFichierASigner = TelechargerBordereau(pProxyConfig,
                        url,
                        param.getTokenAuthentification(),
                        fichier,
                        idFichier,
                        true);

                // Cree la struct pour le fichier telecharge
                FichierTelecharger fichierASigner = new FichierTelecharger(idFichier, fichier.getPath(), false);
                // Recuperation du bordereau 
                FichierTelecharger bordereau = new FichierTelecharger(idFichier, fichier.getPath(), false);
                log.debug("Recuperation du fichier " + idFichier + " OK !");
                // Ajout de la collection + la liste de fichier a telecharger
                listFichiersASigner.add(new DepotASigner(fichierASigner, bordereau));
            }
            else if ( JnlpParameter.EnumTypeSignature.EBICSTS.equals(param.getTypeSignature()))
            {
                // In EBICS TS mode the document and its bordereau come from two separate URLs and
                // go into two separate files. An id with any other signature type adds nothing to
                // the list.
                reponseFichierASigner = TelechargerFichier(pProxyConfig,
                        url,
                        param.getTokenAuthentification(),
                        fichier,
                        idFichier,
                        false);

                // Recuperation du fichier
                url = param.getUrlGetBordereau();
                url = url.replace("{idDepot}", String.valueOf(idFichier));
                TelechargerBordereau(pProxyConfig,
                        url,
                        param.getTokenAuthentification(),
                        fichierBord,
                        idFichier,
                        true);

                // The padding list is read at the same index as the id list, so it needs at least
                // as many entries as there are ids.
                SignatureEBICS.enumPaddingType padding = SignatureEBICS.getPaddingTypeByString(param.getListPadding().get(indice));
                // Only the file marked ZIP in the response is flagged for unpacking later; the
                // bordereau never is.
                boolean isFichierZip = ClientRestReponsePost.enumFormatFichier.ZIP.equals(
                        reponseFichierASigner.getFormatFichier()
                        );
                // Cree la struct pour le fichier telecharge
    	        FichierTelecharger fichierASigner = new FichierTelecharger(idFichier, fichier.getPath(), isFichierZip);
    	        // Recuperation du bordereau 
                FichierTelecharger bordereau = new FichierTelecharger(idFichier, fichierBord.getPath(), false);
    	        log.debug("Recuperation du fichier " + idFichier + "OK !");
                // Ajout de la collection + la liste de fichier a telecharger
                listFichiersASigner.add(new DepotASigner(fichierASigner, bordereau, padding));
            }
	    }
    	return listFichiersASigner;
    }

    /**
     * Telechargement d'un fichier sur le serveur par lots
     *  -- Boucler sur les id des fichiers a telecharger
     *  	-- Recuperer le fichier parmis la liste des fichiers a telecharger
     *  	-- Transformer le fichier recu en donnees binaires
     *  	-- Ecrire le fichier dans le repertoire local
     *  	-- Recuperer le bordereau si necessaire
     */
    private List<DepotASigner> TelechargerFichiersParLotDepuisServeur(FNomFichier pFichierSign,
            															FNomFichier pFichierRepresentation,
            															JnlpParameterPOST param,
            															ProxyConfig pProxyConfig) throws GestionFichierASignerException
    {
        // Creer le tableau des fichiers a signer
        List<DepotASigner> listFichiersASigner = new ArrayList<>();
        
        GZipService gzip = new GZipService();
        ServiceFichiersBordereauxParLot serviceBordereauxParLot = new ServiceFichiersBordereauxParLot();
        ClientRestPost serviceGenerationFichier = new ClientRestPost();

        ////////////////////////////////////////////
        //   Itérer la liste des lots de documents //
        ///////////////////////////////////////////
    	int indiceDepot = 0;
    	// Splits the ids into lots of nbDepotParLot, e.g. 5 ids with a lot size of 2 give the lots
    	// [id1,id2], [id3,id4], [id5]. Only the inner loop moves indiceDepot forward, so
    	// nbDepotParLot must be at least 1 here.
    	while (indiceDepot < param.getListIdDepot().size()) 
    	{
    		List<Integer> idsDepot = new ArrayList<>();
    		
    		// Alimentation de la liste des lots a telecharger
    		int nbDepot = 0;
        	while (nbDepot < nbDepotParLot && indiceDepot < param.getListIdDepot().size()) 
    		{
    			// Unlike the per-file path, an empty id is not mapped to -1 here: every id must
    			// parse as an integer or a NumberFormatException escapes.
    			idsDepot.add(Integer.parseInt(param.getListIdDepot().get(indiceDepot)));
    			nbDepot++;
        		indiceDepot++;
    		}
        	
    		// Notifier les informations du lot en cours de telechargement
        	if (context != null) {
        		// Reports how many ids have been taken so far, not a lot number: with the example
        		// above it sends 2, 4, then 5.
        		context.setTelechargerCompteurFichier(indiceDepot);
        		context.setTelechargerTailleFichier(0);
        		context.setTelechargerTailleFichierEnCours(0);
        		context.notifyObservers(ObservableContext.enumTypeNotification.TELECHARGER_COMPTEUR);
        	}

        	// TYPE SIGNATURE == CMS
		    ////////////////////////////////////////////
    		//   Telechargement des bordereaux des lots   //
    		///////////////////////////////////////////
        	if (JnlpParameter.EnumTypeSignature.PKCS7.equals(param.getTypeSignature()))
        	{
        		// Recuperation des bordereaux
        		ClientRestReponsePost reponse = TelechargerBordereauxParLot(pProxyConfig,
        				param.getUrlRetourDataParLot(),
        				param.getTokenAuthentification(), 
        				idsDepot);
        		
        		// Generation des fichiers temporaires
        		List<BordereauParLot> listeBordereauParLot = serviceBordereauxParLot.GenererBordereauxParLot(new String(reponse.getData(), StandardCharsets.UTF_8));
        		for (BordereauParLot bordereauParLot : listeBordereauParLot)
        		{
		        	File fichier = pFichierSign.CreerFichierNomAleatoire("Fic_", "");
        			try
        			{
        				serviceGenerationFichier.WriteDataResponseToFile(new ByteArrayInputStream(bordereauParLot.getBordereau().getBytes()), fichier);
        			}
        			catch (IOException e)
        			{
        				throw new GestionFichierASignerException();
        			}
        			FichierTelecharger fichierASigner = new FichierTelecharger(bordereauParLot.getIdDepot(), fichier.getPath(), false);
        			
        	        // Ajout de la liste de fichier a telecharger a la collection
        	        listFichiersASigner.add(new DepotASigner(fichierASigner, fichierASigner));
        		}
        	}
        	
        	// TYPE SIGNATURE == EBICSTS
        	else if (JnlpParameter.EnumTypeSignature.EBICSTS.equals(param.getTypeSignature()))        	
        	{
        		// Recuperation des fichiers (ZIP)
        		File fichierZip = pFichierSign.CreerFichierNomAleatoire("Fic_", "");
        		TelechargerFichiersParLot(pProxyConfig, param.getUrlRetourDataParLot(), param.getTokenAuthentification(), fichierZip, idsDepot);
        		
        		SignatureEBICS.enumPaddingType padding = SignatureEBICS.getPaddingTypeByString(param.getListPadding().get(0)); // TODO : Gerer les paddings multiples
        		// One zip covers the whole lot and is unpacked into one file per deposit before
        		// the bordereaux are fetched.
        		List<File> fichiersExtraits = gzip.decompresser(fichierZip.toPath());
        		
        		// Recuperation des bordereaux
        		ClientRestReponsePost reponse = TelechargerBordereauxParLot(pProxyConfig,
        				param.getUrlRetourBordParLot(),
        				param.getTokenAuthentification(),
        				idsDepot);

        		// Generation des fichiers temporaires
        		int indice = 0;
        		List<BordereauParLot> listeBordereauParLot = serviceBordereauxParLot.GenererBordereauxParLot(new String(reponse.getData(), StandardCharsets.UTF_8));
        		for (BordereauParLot bordereauParLot : listeBordereauParLot)
        		{
		        	File ficBord = pFichierRepresentation.CreerFichierNomAleatoire("Bord_", "");
        			try
        			{
        				serviceGenerationFichier.WriteDataResponseToFile(new ByteArrayInputStream(bordereauParLot.getBordereau().getBytes()), ficBord);
        			}
        			catch (IOException e)
        			{
        				throw new GestionFichierASignerException();
        			}
        			FichierTelecharger fichierBordereau = new FichierTelecharger(bordereauParLot.getIdDepot(), ficBord.getPath(), false);
        			// Pairs the i-th extracted file with the i-th bordereau, so the zip must hold
        			// at least as many files as the bordereau list has entries, in the same order.
        			// If it holds fewer, get(indice) throws IndexOutOfBoundsException.
        			FichierTelecharger fichierASigner = new FichierTelecharger(bordereauParLot.getIdDepot(), fichiersExtraits.get(indice).getPath(), false);

        	        // Ajout de la liste de fichier à telecharger a la collection
        	        listFichiersASigner.add(new DepotASigner(fichierASigner, fichierBordereau, padding));
        	        indice++;
        		}
        	}
    	}
    	
    	return listFichiersASigner;
    }
    
    
    /**
     * Telechargement du Bordereau EBICS TS depuis un serveur distant
     */
    private ClientRestReponsePost TelechargerBordereau(ProxyConfig pProxyConfig,
            String pUrl,
            												String pTokenAuth,
            												File pFichier,
            												int pIdFichier,
            												boolean pBase64)  throws GestionFichierASignerException
    {
        ClientRestReponsePost reponse = null;
        
        // A new REST client is built and given the proxy on each call, so every request uses the
        // proxy found for this download.
        ServicePostREST srvPost = new ServicePostREST();
        srvPost.InitProxy(pProxyConfig);

        
        log.debug(pUrl);
        
		// Telechargement du fichier
        reponse = srvPost.TelechargerBordereau(pUrl, pTokenAuth, pFichier);
        // Any status other than 200 fails, including other 2xx codes, and the deposit id is logged
        // to trace it.
        if (reponse.getCode() != 200) // Code 200 = OK
        {
            log.error("Impossible d'obtenir le depot id : " +  pIdFichier);
            log.error("code : " + reponse.getCode());
            throw new GestionFichierASignerException();
        }
        return reponse;
    }
    
    /**
     * Telechargement du Bordereau EBICS TS depuis un serveur distant par lots
     */
    private ClientRestReponsePost TelechargerBordereauxParLot(ProxyConfig pProxyConfig,
            								String pUrl,
            								String pTokenAuth,
            								List<Integer> idsDepot)  throws GestionFichierASignerException
    {
        ClientRestReponsePost reponse = null;
        
        ServicePostREST srvPost = new ServicePostREST();
        srvPost.InitProxy(pProxyConfig);

        
        log.debug(pUrl);
        
		// Telechargement du bordereau
        reponse = srvPost.TelechargerBordereauxParLot(pUrl, pTokenAuth, idsDepot);
        // A 200 response with no body is also rejected, because the caller decodes the body as
        // UTF-8 text right away.
        if (reponse.getCode() != 200 || reponse.getData() == null) // Code 200 = OK
        {
            log.error("code : " + reponse.getCode());
            throw new GestionFichierASignerException();
        }
        return reponse;
    }
    
    
    /**
     * Telechargement d'un fichier depuis un serveur distant
     */
    private ClientRestReponsePost TelechargerFichier(ProxyConfig pProxyConfig,
    													String pUrl,
															String pTokenAuth,
	    													File pFichier,
	    													int pIdFichier,
	    													boolean pBase64)  throws GestionFichierASignerException
    {
        ClientRestReponsePost reponse = null;
        
        ServicePostREST srvPost = new ServicePostREST();
        srvPost.InitProxy(pProxyConfig);

        
        log.debug(pUrl);
        
		// Telechargement du fichier
        reponse = srvPost.TelechargerFichier(pUrl, pTokenAuth, "application/zip",  pFichier);
        if (reponse.getCode() != 200) // Code 200 = OK
        {
            log.error("Impossible d'obtenir le depot id : " +  pIdFichier);
            log.error("code : " + reponse.getCode());
            throw new GestionFichierASignerException();
        }
        return reponse;
    }
    
    /**
     * Telechargement d'un fichier depuis un serveur distant par lots
     */
    private ClientRestReponsePost TelechargerFichiersParLot(ProxyConfig pProxyConfig,
            									String pUrl,
												String pTokenAuth,
	    										File fichier,
	    										List<Integer> idsDepot)  throws GestionFichierASignerException
    {
        ClientRestReponsePost reponse = null;
        
        ServicePostREST servicePostREST = new ServicePostREST();
        servicePostREST.InitProxy(pProxyConfig);

        
        log.debug(pUrl);
        
		// Telechargement du fichier
        reponse = servicePostREST.TelechargerFichiersParLot(pUrl, pTokenAuth, "application/zip", idsDepot, fichier);
        if (reponse.getCode() != 200) // Code 200 = OK
        {
            log.error("code : " + reponse.getCode());
            throw new GestionFichierASignerException();
        }
        return reponse;
    }
  
    
    /**
     * Ecrire le fichier récuperé sur le disque local
     */
    private void SauverFichier(File pFichier, byte[] pData, boolean pBase64) throws GestionFichierASignerException
    {
        try 
        {
            FileOutputStream file = new FileOutputStream(pFichier);
            
        	// Base64 input is decoded before writing. Malformed Base64 throws
        	// IllegalArgumentException, which the IOException handler below does not catch.
        	if (pBase64)
        	{
        		file.write(Base64.getDecoder().decode(pData));
        	}
        	else
        		file.write(pData);
        	file.flush();
        	file.close();
		} 
        catch (IOException e) 
		{
            log.error("Impossible d'écrire le fichier : " + e.getMessage());
            throw new GestionFichierASignerException();
		}
    }

}
