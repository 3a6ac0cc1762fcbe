package com.dallavio.integration.post.rest.services;

import com.dallavio.signature.integration.rest.JsonMini;
import com.dallavio.signature.integration.rest.ListeMessageSignatureParLot;
import com.dallavio.signature.integration.rest.MessageSignatureParLot;

/**
 * Serialises the lot as one object whose listeSignatures list holds each entry's own toJSON
 * output, in list order.
 */
public class ListeMessageSignatureParLotPOST extends ListeMessageSignatureParLot{
	
	/**
	 * Renvoie la sérialisation au format JSON
	 * @return
	 */
	@Override
	public String toJSON() {
		
		JsonMini js = new JsonMini ();
		
		js.DebutObjet();
		
		js.DebutListe("listeSignatures");
		
		js.setPremier(true);
		

		// Debut de la boucle sur les signatures
		for(MessageSignatureParLot messageSignatureParLot : listeSignatures) {
			
			js.AddObjet(messageSignatureParLot.toJSON());

		}// fin de la boucle sur les signatures
		
		// Fin de toutes les signatures
		js.FinListe();
		
		js.FinObjet();
		
		return js.ToJSON();
		
	}

	
}
