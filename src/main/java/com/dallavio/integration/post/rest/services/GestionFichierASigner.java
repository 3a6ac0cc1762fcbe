/*
 * Gathers the documents to sign as FichierASigner objects from one of two sources, which
 * RecupererFichiers chooses: data embedded in the launch parameters (drag-and-drop mode with data
 * present), or one download per deposit id from the server. Both paths write into a working
 * directory under the system temp directory, which RecupererFichiers prepares first, and both
 * store Base64-decoded content through SauverFichier. For PKCS7 one file serves as both document
 * and representation; for EBICSTS a separate representation file and a per-document padding value
 * are kept. Results accumulate in a list read through getListFichiers.
 */
package com.dallavio.integration.post.rest.services;

import com.dallavio.integration.post.app.JnlpParameterPOST;
import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.gstfichierasign.FichierASigner;
import com.dallavio.signature.integration.gstfichierasign.GestionFichierASignerException;
import com.dallavio.signature.integration.parameter.JnlpParameter;
import com.dallavio.utils.FNomFichier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestionFichierASigner
{
    private final Logger log = LoggerFactory.getLogger(GestionFichierASigner.class);
    /**
     * Never cleared here: Ajouter and every RecupererFichiers call append, so a repeated retrieval
     * adds its entries after the earlier ones.
     */
    private List<FichierASigner> listFichiers = null;

    public GestionFichierASigner()
    {
        listFichiers = new ArrayList<>();
    }

    /**
     * Adds an entry built from raw bytes, without writing any file.
     */
    public void Ajouter(byte[] pData)
    {
        FichierASigner fichierASigner;
        fichierASigner = new FichierASigner(pData);
        listFichiers.add(fichierASigner);
    }

    /**
     * For each deposit id, puts the id in place of the "{idDepot}" placeholder in the data URL and
     * downloads. PKCS7 stores the Base64-decoded reply in one file. EBICSTS downloads the
     * document, then the representation from a second URL template, and reads the padding at the
     * same index. A reply other than 200 throws and stops the loop, and entries already added stay
     * in the list.
     */
    private void RecupererFichierDepuisServeur(FNomFichier pFichierSign, FNomFichier pFichierRepresentation, JnlpParameterPOST param, ProxyConfig pProxyConfig) throws GestionFichierASignerException
    {
        FichierASigner  fichierASigner = null;
        File            fichier = null;
        File            fichierBord = null;

        for (int i=0; i<param.getListIdDepot().size(); i++)
        {
            String idFichier = param.getListIdDepot().get(i);
            fichier = pFichierSign.CreerFichierNomAleatoire("Fic_", "");
            fichierBord = pFichierRepresentation.CreerFichierNomAleatoire("Bord_", "");
            String url = param.getUrlGetData();
            // replace substitutes every occurrence of the placeholder and leaves a URL without one
            // unchanged.
            url = url.replace("{idDepot}", idFichier);

            if (JnlpParameter.EnumTypeSignature.PKCS7.equals(param.getTypeSignature()))
            {
                TelechargerBordereau(pProxyConfig, url, param.getTokenAuthentification(), fichier, idFichier, true);
                fichierASigner = new FichierASigner(idFichier, fichier.getPath(), fichier.getPath());
                log.debug("Recuperation du fichier " + idFichier + " OK !");
            }
            else if (JnlpParameter.EnumTypeSignature.EBICSTS.equals(param.getTypeSignature()))
            {
                // Telechargement du fichier
                ClientRestReponsePost reponseFichierASigner = TelechargerFichier(pProxyConfig, url, param.getTokenAuthentification(), fichier, idFichier, false);

                // Telechargement du bordereau
                url = param.getUrlGetBordereau();
                url = url.replace("{idDepot}", idFichier);
                TelechargerBordereau(pProxyConfig, url, param.getTokenAuthentification(), fichierBord, idFichier, true);

                // Creation de l'objet a signer
                String padding = param.getListPadding().get(i);
                // The zip flag comes from the document download's content type, not from the
                // representation download.
                boolean isFichierZip = ClientRestReponsePost.enumFormatFichier.ZIP.equals(reponseFichierASigner.getFormatFichier());
                fichierASigner = new FichierASigner(idFichier, fichier.getPath(), fichierBord.getPath(), padding, isFichierZip);
                log.debug("Recuperation du fichier " + idFichier + " OK !");
            }

            // For a signature type other than PKCS7 or EBICSTS neither branch runs, so the value
            // from the previous pass is added again, or null on the first pass.
            listFichiers.add(fichierASigner);
        }
    }

    /**
     * Builds one entry per embedded document data item. The id list, and for EBICSTS the padding
     * list, must have at least that many entries, or get throws IndexOutOfBoundsException.
     */
    private void RecupererFichiersDepuisJNLP(FNomFichier pFichierSign, FNomFichier pFichierRepresentation, JnlpParameterPOST param, ProxyConfig pProxyConfig) throws GestionFichierASignerException
    {
        FichierASigner  fichierASigner = null;
        File            fichier = null;
        File            fichierBord = null;

        log.debug("Recuperation des données depuis les paramètres");
        log.debug(Integer.toString(param.countDocumentData()));

        // Les données sont directement dans le fichier JNLP
        for (int i=0; i<param.countDocumentData(); i++)
        {
            String idFichier = param.getListIdDepot().get(i);
            fichier = pFichierSign.CreerFichierNomAleatoire("Fic_", "");
            fichierBord = pFichierRepresentation.CreerFichierNomAleatoire("Bord_", "");

            if (JnlpParameter.EnumTypeSignature.PKCS7.equals(param.getTypeSignature()))
            {
                // Sauvegarde du fichier en Base64
                SauverFichier(fichier, idFichier, param.getDocumentData(i).getBytes(), true);
                fichierASigner = new FichierASigner(idFichier, fichier.getPath(), fichier.getPath());
            }
            else if (JnlpParameter.EnumTypeSignature.EBICSTS.equals(param.getTypeSignature()))
            {
                // Recuperation du fichier et du bordereau
                String[] listDoc = param.getDocumentData(i).split(",");
                // An EBICSTS item must be exactly two Base64 parts joined by a comma, document
                // first and representation second: "a,b" passes, while "a" or "a,b,c" throws. The
                // Base64 alphabet has no comma, so the split cannot cut inside a part.
                if (listDoc.length != 2)
                {
                    log.error("Il manque des données sur l'un des documents à signer");
                    throw new GestionFichierASignerException();
                }

                // Sauvegarde du fichier en Base64
                SauverFichier(fichier, idFichier, listDoc[0].getBytes(), true);
                SauverFichier(fichierBord, idFichier, listDoc[1].getBytes(), true);

                // Creation de l'objet a signer
                String padding = param.getListPadding().get(i);
                // Embedded data is never flagged as zip.
                fichierASigner = new FichierASigner(idFichier, fichier.getPath(), fichierBord.getPath(), padding, false);
            }

            listFichiers.add(fichierASigner);
        }
    }

    /**
     * Prepares the working directory, then fills the list from the parameters or from the server;
     * a drag-and-drop launch with no embedded data still goes to the server.
     */
    public void RecupererFichiers(JnlpParameterPOST param, ProxyConfig pProxyConfig) throws GestionFichierASignerException
    {
        FichierASigner  fichierASigner = null;
        File            fichier = null;
        File            fichierBord = null;

        // Definition du repertoire temporaire d'execution
        FNomFichier fichierSign = new FNomFichier();
        fichierSign.setRepertoire(FNomFichier.getRepertoireTmp());
        fichierSign.setExtension("sig");
        fichierSign.AddSousRepertoire("Dallavio");
        fichierSign.AddSousRepertoire("AppSignature");
        fichierSign.AddSousRepertoire("Signatures");
        // The directory chain is created before SupprimerToutFichier runs on it and before any
        // file name is generated inside it.
        FNomFichier.CreerRepertoireSiBesoin(fichierSign.getRepertoire());

        FNomFichier fichierRepresentation = new FNomFichier();
        // Representation files share the signature directory but not its "sig" extension setting.
        fichierRepresentation.setRepertoire(fichierSign.getRepertoire());
        FNomFichier.SupprimerToutFichier(fichierSign.getRepertoire(), "");

        if (param.isModeDragAndDrop() && (param.countDocumentData() > 0))
        {
            RecupererFichiersDepuisJNLP(fichierSign, fichierRepresentation, param, pProxyConfig);
        }
        else
        {
            RecupererFichierDepuisServeur(fichierSign, fichierRepresentation, param, pProxyConfig);
        }
    }

    /**
     * Downloads through a new ServicePostREST configured from the proxy settings, throws on any
     * status other than 200, and only then writes the returned data to pFichier through
     * SauverFichier.
     */
    private ClientRestReponsePost TelechargerBordereau(ProxyConfig pProxyConfig, String pUrl, String pTokenAuth, File pFichier, String pIdFichier, boolean pBase64) throws GestionFichierASignerException
    {
        ClientRestReponsePost fichier = null;

        // Telechargement du bordereau
        ServicePostREST srv = new ServicePostREST();
        srv.InitProxy(pProxyConfig);
        log.debug(pUrl);
        fichier = srv.TelechargerBordereau(pUrl, pTokenAuth, pFichier);
        if (fichier.getCode() != 200)
        {
            log.error("Impossible d'obtenir le depot id : " + pIdFichier);
            log.error("code : " + fichier.getCode());
            throw new GestionFichierASignerException();
        }

        SauverFichier(pFichier, pIdFichier, fichier.getData(), pBase64);
        return fichier;
    }

    /**
     * Unlike TelechargerBordereau, this method does not call SauverFichier; it hands the file and
     * the "application/zip" value to the service and only checks for status 200.
     */
    private ClientRestReponsePost TelechargerFichier(ProxyConfig pProxyConfig, String pUrl, String pTokenAuth, File pFichier, String pIdFichier, boolean pBase64) throws GestionFichierASignerException
    {
        ClientRestReponsePost fichier = null;

        // Telechargement du fichier
        ServicePostREST srv = new ServicePostREST();
        srv.InitProxy(pProxyConfig);
        log.debug(pUrl);
        fichier = srv.TelechargerFichier(pUrl, pTokenAuth, "application/zip", pFichier);
        if (fichier.getCode() != 200)
        {
            log.error("Impossible d'obtenir le depot id : " + pIdFichier);
            log.error("code : " + fichier.getCode());
            throw new GestionFichierASignerException();
        }

        return fichier;
    }

    /**
     * Writes pData to pFichier, Base64-decoding it first when pBase64 is set. Invalid Base64
     * raises IllegalArgumentException, which is not caught here. An IOException is logged by
     * message only and replaced by GestionFichierASignerException without its cause.
     */
    private void SauverFichier(File pFichier, String pIdFichier, byte[] pData, boolean pBase64) throws GestionFichierASignerException
    {
        FileOutputStream  file;

        try
        {
            file = new FileOutputStream(pFichier);
            if (pBase64)
            {
                file.write(Base64.getDecoder().decode(pData));
            }
            else
            {
                file.write(pData);
            }

            file.flush();
            file.close();
        }
        catch (IOException e)
        {
            log.error("Impossible d'écrire le fichier : " + e.getMessage());
            throw new GestionFichierASignerException();
        }
    }

    /**
     * Writes a fixed HTML page containing the id into pFichier; write errors are only logged.
     */
    private void TelechargerFichierMock(String pIdFichier, File pFichier)
    {
        FileOutputStream  file;
        String            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><title>Titre</title></head><body>";

        html += "ceci est un test pour voir le fonctionnement<br/>";
        html += "<div style=\"color:#FFCC00\">Avec de la couleur</div><br/>";
        html += "<table border=\"1\" width=\"100%\">";
        html += "<tr><td>Premiere cellule</td><td>";
        html += pIdFichier;
        html += "</td></tr>";
        html += "</table>";

        html += "</body></html>";

        try
        {
            file = new FileOutputStream(pFichier);
            file.write(html.getBytes());
            file.flush();
            file.close();
        }
        catch (IOException e)
        {
            log.error("Impossible de telecharger le fichier : " + e.getMessage());
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this object's
     * contents.
     */
    public List<FichierASigner> getListFichiers()
    {
        return listFichiers;
    }
}
