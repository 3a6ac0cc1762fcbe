package com.dallavio.integration.post.rest.services;

import com.dallavio.signature.integration.rest.JsonMini;
import com.dallavio.signature.integration.rest.MessageSignature;

public class MessageSignaturePOST extends MessageSignature {
	
	
	/**
	 * Renvoie la liste des signatures et le certificat associé
	 * @return JSON
	 */
	@Override
	public String toJSON(){
		
		JsonMini js = new JsonMini ();
		
		js.DebutObjet();
		
		// Parcours de la liste avec les signatures
		for(MessageSignature.MessageSignatureObjet sign : listSignatures){
			
			//Fichier signé avec sa signature
			if(!sign.getSignature().isEmpty()){
				
				js.Add("signature", sign.getSignature(), false);  //$NON-NLS-1$

			}
			
			// Certificat associé
			js.Add("certificatPem", sign.getCertificatPem(), false);  //$NON-NLS-1$
			
		}// Fin parcours liste des signatures
		
		js.FinObjet();
		
		return js.ToJSON();
		
	}
	
}
