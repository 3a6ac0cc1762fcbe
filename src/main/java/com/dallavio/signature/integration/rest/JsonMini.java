/*
 * Builds JSON text by sequential appends, using premier to decide whether a comma precedes the
 * next entry. For example, DebutObjet(); Add("a","x",false); AddInt("n",2); FinObjet() yields
 * {"a":"x","n":2}. Names and values are appended without escaping.
 */
package com.dallavio.signature.integration.rest;

public class JsonMini 
{

    private StringBuilder json;
    
    private boolean premier=true;
    	
	public JsonMini() 
	{
		json = new StringBuilder();
	}
	
	public void DebutObjet()
	{
		json.append("{");
		premier=true;
	}
	
	public void FinObjet()
	{
		json.append("}");
	}
	
	/**
	 * Leaves premier false, so an immediately following Add writes "[," unless setPremier(true) is
	 * called first.
	 */
	public void DebutListe(String pNom)
	{
	     if(!premier)	json.append(",");
			
		json.append("\""); json.append(pNom); json.append("\":");
		json.append("[");		
		premier=false;
	}
	
	public void FinListe()
	{
		json.append("]");
	}
	
	/**
	 * With isObjet true the value goes in unquoted, for example a nested object from another
	 * JsonMini.
	 */
	public void Add(String pNom, String pValeur, boolean isObjet)
	{
		if(!premier)	json.append(",");
		
		json.append("\""); json.append(pNom); json.append("\":");
		if(!isObjet) json.append("\"");
		json.append(pValeur);
		if(!isObjet) json.append("\"");		
		
		premier=false;
	}
	
	public void AddInt(String pNom, int pValeur)
	{
		if(!premier)	json.append(",");
		
		json.append("\""); json.append(pNom); json.append("\":");
		json.append(pValeur);
		
		premier=false;
	}
	
	public void AddObjet(String pValeur)
	{
		if(!premier)	json.append(",");
		
		json.append(pValeur);
		
		premier=false;
	}

	public void setPremier(boolean pPremier) {
		this.premier = pPremier;
	}
	
	public String ToJSON()
	{		
		return json.toString();
	}
	

	

}
