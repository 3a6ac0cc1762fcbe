/*
 * Holds one downloaded deposit: the file to sign, its slip (bordereau) and the EBICS padding type.
 * The padding defaults to PADDING_NONE when the two-argument constructor is used. The File getters
 * build a File from each stored name.
 */
package com.dallavio.integration.post.controller;

import com.dallavio.signature.SignatureEBICS;

import java.io.File;

public class DepotASigner {

    private FichierTelecharger fichierASigner = null;
    private FichierTelecharger bordereau = null;
    private SignatureEBICS.enumPaddingType padding = SignatureEBICS.enumPaddingType.PADDING_NONE;

    public DepotASigner(FichierTelecharger pFichierASigner, FichierTelecharger pBordereau) {
        fichierASigner = pFichierASigner;
        bordereau = pBordereau;
    }
    
    public DepotASigner(FichierTelecharger pFichierASigner, FichierTelecharger pBordereau, SignatureEBICS.enumPaddingType pPadding) {
        fichierASigner = pFichierASigner;
        bordereau = pBordereau;
        padding = pPadding;
    }
    
    
    /**
     * @return fichierASigner
     */
    public FichierTelecharger getFichierASigner() {
        return fichierASigner;
    }
   
    /**
     * @return le nom du fichier à signer sous forme de File
     */
    public File getFileFichierASigner() {
        // Builds a new File from the stored name on every call; a null fichierASigner throws here.
        return new File(fichierASigner.getNomFichier());
    }

    /**
     * @return bordereau
     */
    public FichierTelecharger getBordereau() {
        return bordereau;
    }
    
    /**
     * @return le nom du bordereau sous forme de File
     */
    public File getFileBordereau() {
        return new File(bordereau.getNomFichier());
    }
    
    /**
     * @return padding
     */
    public SignatureEBICS.enumPaddingType getPadding() {
        return padding;
    }
    
}
