/*
 * Holds the outcome of one REST call: status code, message, a format taken from the content type,
 * an optional file name and an optional body. Instances are built either from explicit values, as
 * for errors, or by querying an HttpURLConnection whose exchange has already been made.
 */
package com.dallavio.integration.post.rest.services;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRestReponsePost
{
    public enum enumFormatFichier
    {
        TEXTE,
        BINAIRE,
        ZIP
    }

    private final Logger log = LoggerFactory.getLogger(ClientRestReponsePost.class);

    /**
     * The connection constructors keep these defaults when they fail: code 0, empty message, TEXTE
     * format.
     */
    private int                 code = 0;
    private String              message = "";
    private String              nomFichier = "";
    private byte[]              data = null;
    private enumFormatFichier   formatFichier = enumFormatFichier.TEXTE;

    public ClientRestReponsePost(int pCode, String pMessage)
    {
        code = pCode;
        message = pMessage;
    }

    /**
     * Reads status, message and content type from the connection. If a read throws IOException,
     * the fields already read are kept and the rest keep their defaults; getResponseMessage may
     * set message to null when the server sends none.
     */
    public ClientRestReponsePost(HttpURLConnection pConn)
    {
        try
        {
            code = pConn.getResponseCode();
            message = pConn.getResponseMessage();
            String contentType = pConn.getContentType();

            if (contentType == null)
            {
                formatFichier = enumFormatFichier.TEXTE;
            }
            else if (contentType.indexOf("zip") > 0)
            {
                // ZIP applies only when "zip" appears after index 0, as in "application/zip"
                // (index 12). Any other type, or one starting with "zip", stays TEXTE, and these
                // constructors never choose BINAIRE.
                formatFichier = enumFormatFichier.ZIP;
            }
        }
        catch (IOException e)
        {
            log.error("Erreur lors de la recuperation de la reponse du webservice rest : ", e);
        }
    }

    public ClientRestReponsePost(HttpURLConnection pConn, byte[] pData)
    {
        try
        {
            code = pConn.getResponseCode();
            message = pConn.getResponseMessage();
            String contentType = pConn.getContentType();

            if (contentType == null)
            {
                formatFichier = enumFormatFichier.TEXTE;
            }
            else if (contentType.indexOf("zip") > 0)
            {
                formatFichier = enumFormatFichier.ZIP;
            }
        }
        catch (IOException e)
        {
            log.error("Erreur lors de la recuperation de la reponse du webservice rest : ", e);
        }

        // The caller's array is stored as is, and getData returns that same array.
        data = pData;
    }

    /**
     * This is the only constructor that sets a file name or can set BINAIRE.
     */
    public ClientRestReponsePost(int pCode, String pMessage, String pNomFichier, enumFormatFichier pFormatFichier)
    {
        code = pCode;
        message = pMessage;
        nomFichier = pNomFichier;
        formatFichier = pFormatFichier;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public enumFormatFichier getFormatFichier()
    {
        return formatFichier;
    }

    public String getNomFichier()
    {
        return nomFichier;
    }

    public byte[] getData()
    {
        return data;
    }
}
