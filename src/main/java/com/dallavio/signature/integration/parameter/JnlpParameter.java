package com.dallavio.signature.integration.parameter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * Base for the parameters read from a JNLP file's argument tags; subclasses interpret the
 * resulting array in Initialiser.
 */
public abstract class JnlpParameter 
{
	protected String[] parametresInitiaux;
	
	protected List<String> listeFiltresCertificats;
	
	protected String filtreCertificats;
	/**
	 * Type de signature
	 */	
	protected EnumTypeSignature typeSignature;
	/**
	 * Padding au cas ou on signe que l'empreinte du message
	 */	
	protected String padding;
	
    public static enum EnumTypeSignature 
    {
    	  /** Signature cryptographique au format PKCS7 */
    	  PKCS7,    	  
    	  /** Signature EBICS TS */
    	  EBICSTS,  
    	  /** HCS Signature */
    	  HCS,  
    	  /** HCS Authentification */
    	  HCA,
    	  /** Signature des données publiques */
    	  PUB,
    	  /** Signature H3K */
    	  H3K,
    	  NONE}
    
    /**
     * URL de retour de la signature d'un message complet
     */
    protected String urlRetourSign="";
    
    /**
     * URL de retour de la signature d'un lot de messages
     */
    protected String urlRetourSignParLot="-";
    
    /**
     * URL de retour de la signature du bordereau d'un lot de messages
     */
    protected String urlRetourBordParLot="-";
    
    /**
     * URL de retour de la signature des données de chaque message d'un lot de messages
     */
    protected String urlRetourDataParLot="-";
    
    /**
     * Initialisé
     */
    protected boolean initialise=false;
	
	public JnlpParameter() 
	{
		super();
		
	}
	
	/**
	 * Subclasses fill the fields from the argument array and throw JnlpParameterExeption on input
	 * they reject.
	 */
	public abstract void Initialiser(String[] pParametres) throws JnlpParameterExeption;
	
	/**
	 * Récupérer les différents paramètres envoyés par le JNLP
	 * (contenu des balises &lt;argument&gt;)
	 * @throws JnlpParameterExeption 
	 */
	public void InitialiserByString(String pArgs) throws JnlpParameterExeption
	{
		if(pArgs==null)
			throw new JnlpParameterExeption();
		
		if(pArgs.isEmpty()) throw new JnlpParameterExeption();
		
		// The text must contain "<jnlp" and an "<argument>" tag past position 0; text longer than
		// 100000 characters is also rejected.
		if(pArgs.indexOf("<jnlp")<0) throw new JnlpParameterExeption();
		
		if(pArgs.indexOf("<argument>")<=0) throw new JnlpParameterExeption();
		
		if(pArgs.length()>100000) throw new JnlpParameterExeption();
		
		String[] tmpArgs=null;
		
		String data=pArgs;
		
		// Text before the first argument tag is dropped, line breaks, spaces and tabs are removed
		// (inside values too), and each closing tag becomes a separator: "<argument>A
		// B</argument><argument>C</argument></jnlp>" gives ["AB", "C", "</jnlp>"], so trailing
		// markup becomes a last element.
		data=data.substring(data.indexOf("<argument>"));
		data=data.replace("\n","");
		data=data.replace("\r","");
		data=data.replace("<argument>","");
		data=data.replace("</argument>",System.getProperty("line.separator"));
		data=data.replace(" ", "");
		data=data.replace("\t", "");
		
		// Splits on the same platform separator that replaced the closing tags above; it is used
		// as a regex.
		tmpArgs = data.split(System.getProperty("line.separator"));
		
		Initialiser(tmpArgs);
	}
	
	/**
	 * Matches the exact enum name, case-sensitively; any other name throws JnlpParameterExeption.
	 */
	protected void InitTypeSignature(String pTypeSignature) throws JnlpParameterExeption
	{
	    /** Signature cryptographique au format PKCS7 */
		if ( EnumTypeSignature.PKCS7.toString().compareTo(pTypeSignature)==0)
    	{
    		typeSignature = EnumTypeSignature.PKCS7;
    	}
	    /** Signature EBICS TS */
	    else
	    if ( EnumTypeSignature.EBICSTS.toString().compareTo(pTypeSignature)==0)
    	{
    		typeSignature = EnumTypeSignature.EBICSTS;
    	}
		else
		if ( EnumTypeSignature.NONE.toString().compareTo(pTypeSignature)==0)
	    	{
	    		typeSignature = EnumTypeSignature.NONE;
	    	}
		else
		if ( EnumTypeSignature.HCS.toString().compareTo(pTypeSignature)==0)
		{
			typeSignature = EnumTypeSignature.HCS;
		}
		else
		if ( EnumTypeSignature.HCA.toString().compareTo(pTypeSignature)==0)
		{
			typeSignature = EnumTypeSignature.HCA;
		}
		else
		if (EnumTypeSignature.PUB.toString().compareTo(pTypeSignature)==0)
		{
			typeSignature = EnumTypeSignature.PUB;
		}
		else
		if (EnumTypeSignature.H3K.toString().compareTo(pTypeSignature)==0)
		{
			typeSignature = EnumTypeSignature.H3K;
		}
	    else
		{
	    	  throw new JnlpParameterExeption();
		}			
	}
	
	/**
	 * Maps the JNLP padding keywords to internal names; an empty string means no padding, and any
	 * other unknown value throws.
	 */
	protected void InitPadding(String pPadding) throws JnlpParameterExeption
	{
		if(pPadding == null)
	    	{
	    		throw new JnlpParameterExeption();
	    	}
	
		if ( pPadding.compareTo("PADDING_NON_PRESENT")==0)
	    	{
	    		padding = "PADDING_NONE";
	    	}
	    	else
	    	if ( pPadding.compareTo("PADDING_DEBUT")==0)
	    	{
	    		padding = "PADDING_LEFT";
	    	}
	    	else
	    	if ( pPadding.compareTo("PADDING_FIN")==0)
	    	{
	    		padding = "PADDING_RIGHT";
	    	}
	    	else
	    	{
	    		if(!pPadding.isEmpty())
	    		{
	    			throw new JnlpParameterExeption();
	    		}
	    		
	    		padding = "PADDING_NONE";
	    	}		
	}
	
	/**
	 * "*" is kept as is; anything else is read as Base64 of UTF-8 text, and input that cannot be
	 * decoded falls back to "*".
	 */
	protected void InitFiltresCertificats(String pFiltres)
	{
		if( pFiltres.compareTo("*")==0)
		{  			
			filtreCertificats = pFiltres;
		}
		else
		{
			try
			{
				filtreCertificats = new String(Base64.getDecoder().decode(pFiltres.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException exception)
			{
				filtreCertificats = "*";
			}
		}
	}
	
	
	
	public EnumTypeSignature getTypeSignature()
	{
		return typeSignature;
	}
	
	public String getFiltreCertificats()
	{
		return filtreCertificats;
	}

	
	public String getUrlRetourSign()
	{
		return urlRetourSign;
	}
	
	public String getUrlRetourSignParLot()
	{
		return urlRetourSignParLot;
	}
	
	public String getUrlRetourBordParLot()
	{
		return urlRetourBordParLot;
	}
	
	public String getUrlRetourDataParLot()
	{
		return urlRetourDataParLot;
	}

	public boolean isInitialise()
	{
		return initialise;
	}
	
	

}
