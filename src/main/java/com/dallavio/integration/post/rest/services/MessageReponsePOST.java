/*
 * Parses a JSON error reply into an error code and a label, exposed by the two getters.
 */
package com.dallavio.integration.post.rest.services;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class MessageReponsePOST {
	
	// Code erreur
	private String code = ""; //$NON-NLS-1$
	
	// Libellé Erreur
	private String libelle =""; //$NON-NLS-1$
	
	// Constructeur
	public MessageReponsePOST(String jsonReponse) {
	
		try {
			// Get an input stream
			JsonReader rdr = Json.createReader(new ByteArrayInputStream(jsonReponse.getBytes(StandardCharsets.ISO_8859_1)));
			
			// Lecture du JSON
			JsonObject obj = rdr.readObject();
			
			// Map
			code = obj.getString("codeErreur");
			libelle =  obj.getString("libelleErreur");
			
		} catch (Exception e) {
			// A failure such as malformed JSON or a missing key is only printed; fields not yet
			// assigned keep their empty default, so the code can be set while the label stays
			// empty.
			e.printStackTrace();
		}
	}

	public String getCode() {
		
		return code;
	}

	public String getLibelle() {
		return libelle;
	}
	
	

}
