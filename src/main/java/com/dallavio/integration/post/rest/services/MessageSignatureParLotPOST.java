/*
 * Serializes one batch entry as a JSON object: the deposit's signature message under
 * infosSignature, then its deposit id as a number.
 */
package com.dallavio.integration.post.rest.services;

import com.dallavio.signature.integration.rest.JsonMini;
import com.dallavio.signature.integration.rest.MessageSignatureParLot;

public class MessageSignatureParLotPOST extends MessageSignatureParLot{
	
	@Override
	public String toJSON() {
		
		JsonMini js = new JsonMini ();
		
		js.DebutObjet();
		
		js.Add("infosSignature", infoSignature.toJSON(), true);
		
		js.AddInt("idDepot", idDepot);
		
		js.FinObjet();
		
		return js.ToJSON();
		
	}
	
}
