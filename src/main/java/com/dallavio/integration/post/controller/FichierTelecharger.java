/*
 * Holds one downloaded file after construction: its numeric id, the name DepotASigner turns into a
 * File, and whether it is a zip archive.
 */
package com.dallavio.integration.post.controller;

public class FichierTelecharger {

    private int idFichier;    
    private String nomFichier = "";
    private boolean zipFile = false;
    
    public FichierTelecharger(int pIdFichier, String pNomFichier, boolean pZipFile) {
        idFichier = pIdFichier;
        nomFichier = pNomFichier;
        zipFile = pZipFile;
    }
    
    public int getIdFichier() {
        return idFichier;
    }
    public String getNomFichier() {
        return nomFichier;
    }
    public boolean isZipFile() {
        return zipFile;
    }
    
    
}
