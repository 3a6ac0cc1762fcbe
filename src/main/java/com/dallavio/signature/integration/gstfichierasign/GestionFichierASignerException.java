/*
 * Checked exception for file-to-sign handling, exposing a message string through getMsgErreur.
 */
package com.dallavio.signature.integration.gstfichierasign;

public class GestionFichierASignerException extends Exception{
	private String msgErreur;
	
	  void GestionFichierASignerExeption(String pMsgErreur)
	  { 
		  
	  }

	/**
	 * @return the msgErreur
	 */
	public String getMsgErreur() {
		return msgErreur;
	}

}
