/*
 * Turns a JSON message holding a bordereaux array into a list of BordereauParLot, one per array
 * entry and in array order, each built from the entry's idDepot number and bordereau string.
 */
package com.dallavio.integration.post.rest.services;

import com.dallavio.lot.BordereauParLot;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ServiceFichiersBordereauxParLot {
	
	public ServiceFichiersBordereauxParLot() {}
	
	public List<BordereauParLot> GenererBordereauxParLot(String msgBordereauxJson) {
		
		List<BordereauParLot> listeBordereauxParLot = new ArrayList<BordereauParLot>();
		
		// Both readers are closed by try-with-resources, but parsing errors are not caught, so one
		// bad entry makes the whole call fail with no partial list.
		try (JsonReader readBordereaux = Json.createReader(new ByteArrayInputStream(msgBordereauxJson.getBytes(StandardCharsets.UTF_8)));) {

			// Lecture des bordereaux au format JSON
			JsonObject obj = readBordereaux.readObject();
			JsonArray array = obj.getJsonArray("bordereaux"); 
			
			for (JsonValue bordereau:array) {
				
				String strBordereau = bordereau.toString();

				try (JsonReader readBordereau = Json.createReader(new ByteArrayInputStream(strBordereau.getBytes(StandardCharsets.UTF_8)));) {

					// Lecture du bordereau
					JsonObject objBordereau = readBordereau.readObject();
					JsonNumber idDepot = objBordereau.getJsonNumber("idDepot");
					JsonString htmlBordereau = objBordereau.getJsonString("bordereau");
					// A missing idDepot or bordereau key gives null and so a NullPointerException
					// here; intValue drops any fraction, so 12.7 becomes 12.
					listeBordereauxParLot.add(new BordereauParLot(idDepot.intValue(), htmlBordereau.getString()));
				}
			}	
		}
		return listeBordereauxParLot;
	}
	
}
