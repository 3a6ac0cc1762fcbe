/*
 * Checked exception whose only state is a type code from its nested enum, set in the constructor,
 * naming which certificate, signing, sending or cancelling step failed.
 */
package com.dallavio.integration.post.rest.services;

public class ServicePostSignException extends Exception {

	public enum enumServicePostSignTypeException {
		ERREUR_RECUPERATION_CERTIFICAT, ERREUR_RECUPERATION_ORDERDATA,ERREUR_ENVOI_CERTIFICAT,ERREUR_ENVOI_SIGNATURE,ERREUR_ANNULATION_SIGNATURE
	};
	
	private enumServicePostSignTypeException typeException;
	
	public ServicePostSignException(enumServicePostSignTypeException pTypeException) {
		typeException = pTypeException;
	}

}
