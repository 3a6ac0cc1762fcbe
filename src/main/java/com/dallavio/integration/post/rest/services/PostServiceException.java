/*
 * Checked exception that carries its failure kind as an enum value; the enum's single kind is an
 * undefined download directory.
 */
package com.dallavio.integration.post.rest.services;

public class PostServiceException extends Exception{
	
		private enumTypePostServiceException typeException = null;
	
		public enum enumTypePostServiceException {
	
			REPERTOIRE_TELECHARGEMENT_NON_DEFINI
	
		};
		
		public PostServiceException (enumTypePostServiceException pTypeException){
			
			typeException = pTypeException;
			
		};

}
