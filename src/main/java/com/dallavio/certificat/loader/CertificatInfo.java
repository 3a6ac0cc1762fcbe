/*
 * Holds one keystore certificate together with its store, provider name, alias and display name,
 * and recovers the matching private key on demand. A loader builds it with the certificate already
 * read and a null key, so RecupererCertificat must succeed before getCle returns anything but
 * null. Recovery tries a fixed order of keystore lookups by alias, and the first lookup that
 * yields both a certificate and a key overwrites the certificat and cle fields.
 * RecupererCertificatObsolete is a single-attempt path that writes the same fields.
 */
package com.dallavio.certificat.loader;

import com.dallavio.signature.UtilsOS;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificatInfo {

	protected static final Logger log = LoggerFactory.getLogger(CertificatInfo.class);
	
	// Magazin de certificat contenant le certificat 
	private KeyStore store; 
	  	
	// Certificat    
	private X509Certificate certificat;
	
	// Clé privée associée au certificat
	private PrivateKey cle;
	
	// Nom du provider du magasin
	private String providerName;
	
	
    private String alias;
    
    private String nom;
    
    /**
     * The key starts null, and the certificate passed here may be replaced by the one read from
     * the store during recovery.
     */
    public CertificatInfo( KeyStore pStore, X509Certificate pCert, String pProviderName, String pAliasCertificat, String pNom)
    {
    	this.store = pStore;
    	this.certificat = pCert;
    	this.cle = null;
    	this.providerName = pProviderName;
    	this.alias = pAliasCertificat;
    	this.nom = pNom;
    
    }
    
    
    /**
     * The entry type of the alias decides the lookup order. For a key entry the order is
     * PrivateKeyEntry with the password, then getKey with the password, then PrivateKeyEntry with
     * no protection. For a certificate entry or an alias of neither type, getKey comes first. The
     * method returns true as soon as one attempt finds both a key and a certificate, and false on
     * a null store or on a KeyStoreException from the type checks.
     */
    public boolean RecupererCertificat(String pMotPasse)
    {
    	
    
    		
    	if (store == null)
    	{
    		return false;
    	}
    	
    	// The lookups use mdp rather than pMotPasse; mdp is empty except on macOS with an empty
    	// argument, where a fixed non-empty value replaces it.
    	String mdp ="";
    	boolean clePriveTrouve = false;
    	
    	if (UtilsOS.is_OS_MAC_OSX && pMotPasse.isEmpty())
    	{ 
    	   mdp = "oo";
    	}
    		  		
    	try {
    		
    		if (store.isKeyEntry(alias))
    		{
    			
    			log.debug("Key Entry for alias : "+alias);
    			clePriveTrouve = RecupererCertificatByKeyEntry(alias, mdp);
    			
    			
    			if(!clePriveTrouve)
        		{
        			log.debug("Cle privé non trouve, on tente via CertificatEntry");
        			clePriveTrouve = RecupererCertificatByCertificatEntry(alias, mdp);
        		}
    			
    			if(!clePriveTrouve)
        		{
        			log.debug("Cle privé non trouve, on tente avec password = null");
        			clePriveTrouve = RecupererCertificatByKeyEntry(alias, null);
        		}
    						     		
    		} 
    		
    		else if(store.isCertificateEntry(alias))
    		{
    			
    			log.debug("CertificatEntry for alias : "+alias);
    			clePriveTrouve = RecupererCertificatByCertificatEntry(alias, mdp);
    			
    		
    			if(!clePriveTrouve)
        		{
        			log.debug("Cle privé non trouve, on tente avec KeyEntry");
        			clePriveTrouve = RecupererCertificatByKeyEntry(alias, mdp);  			
        		}
    			
    			if(!clePriveTrouve)
        		{
        			log.debug("Cle privé non trouve, on tente avec KeyEntry et password = null");
        			clePriveTrouve = RecupererCertificatByKeyEntry(alias, null);
        		}
    	   	
    		}
    		else 
    		{
    			
    			log.debug("Ni Key Entry Ni Certificate Entry for alias : "+alias);
    			clePriveTrouve = RecupererCertificatByCertificatEntry(alias, mdp);
    			
    		
    			if(!clePriveTrouve)
        		{
        			log.debug("Cle privé non trouve, on tente via KeyEntry");
        			clePriveTrouve = RecupererCertificatByKeyEntry(alias, mdp);  			
        		}
    			
    			if(!clePriveTrouve)
        		{
        			log.debug("Cle privé non trouve, on tente avec keyEntry = null");
        			clePriveTrouve = RecupererCertificatByKeyEntry(alias, null);
        		}
    	   	
    		}
    	
    		
    		
    	
    		
    	} catch (KeyStoreException e) {
    		log.error(e.getMessage(),e);
    		
    	}
    	  	 	
    	return clePriveTrouve;


    }
    
   
    
    /**
     * Reads the alias as a PrivateKeyEntry, with password protection unless pMdp is null. Any
     * exception, including a failed cast when the entry is of another type, returns false and
     * leaves the fields untouched. Both fields are set only when the certificate and the key are
     * both non-null.
     */
    private boolean RecupererCertificatByKeyEntry(String pAlias,String pMdp)
    {
    	   
    	
    	X509Certificate cert = null;
		PrivateKey keyP = null;
    	
    	
    	try
    	{
    		KeyStore.PrivateKeyEntry entry ;
    		
    		if(pMdp != null) entry = (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(pMdp.toCharArray()));
    		else entry = (KeyStore.PrivateKeyEntry) store.getEntry(alias, null);
    		
    		cert = (X509Certificate) entry.getCertificate();

    		
    		
    		keyP = entry.getPrivateKey();

    		
    		if(keyP != null)
    		{
    			log.debug("Recuperation de la clé privé ok : "+ keyP.getClass().getName());
    		}
		
    	}   		
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		log.error(e.getMessage(),e); 
    		
    		return false;		
    	}   
	
    	if(cert != null && keyP != null)
    	{
    		certificat = cert;
    		cle = keyP;
    	}
    	
    	else 
    	{
    		log.debug("Impossible de récuperer la clé privé ou le certificat");
    		return false;
    	}
	 
    	return true;
    }
    
    
    /**
     * Reads the certificate and the key separately with getCertificate and getKey, so it does not
     * depend on the entry coming back as a PrivateKeyEntry. The outcome rule is the same: any
     * exception, or a null certificate or key, returns false and leaves the fields unchanged.
     */
    private boolean RecupererCertificatByCertificatEntry(String pAlias,String pMdp)
    {
    	   
    	
    	X509Certificate cert = null;
		PrivateKey keyP = null;
		
		try
		{
    		cert = (X509Certificate) store.getCertificate(alias);
			keyP = (PrivateKey) store.getKey(alias,pMdp.toCharArray());
			
			if(keyP != null) log.debug("Recuperation de la clé privé ok");
			
    	}   		
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		log.error(e.getMessage(),e); 
    		
    		return false;		
    	}   
	
    	if(cert != null && keyP != null)
    	{
    		certificat = cert;
    		cle = keyP;
    	}
    	
    	else 
    	{
    		log.debug("Impossible de récuperer la clé privé ou le certificat");
    		return false;
    	}
	 
    	return true;
    }
        
    /**
     * Makes a single attempt chosen by entry type, with a fixed password for certificate entries.
     * Unlike RecupererCertificat, it assigns both fields whenever none of the listed exceptions
     * occurs, so it can return true with a null key.
     */
    public boolean RecupererCertificatObsolete(String pMotPasse)
    {
    	
    	KeyStore.PrivateKeyEntry keyEntry = null; 
    		
    	if (store == null)
    	{
    		return false;
    	}
    	
    		
    	try {
    		
    		X509Certificate cert = null;
			PrivateKey keyP = null;
			
			String mdp ="";
			
			if(UtilsOS.is_OS_MAC_OSX && pMotPasse.isEmpty()) mdp = "oo";
    		
    		if (store.isKeyEntry(alias))
    		{
    			
    			log.debug("Key Entry for alias : "+alias);
    			keyEntry = (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(mdp.toCharArray()));  
    			
    			cert = (X509Certificate) keyEntry.getCertificate();

    			
    			
    			keyP = keyEntry.getPrivateKey();

    			
    			if(keyP != null)
    			{
    				log.debug("Recuperation de la clé privé ok : "+ keyP.getClass().getName());
    			}
    						     		
    		} 
    		
    		else if(store.isCertificateEntry(alias))
    		{
    			
    			log.debug("CertificatEntry for alias : "+alias);
    			cert = (X509Certificate) store.getCertificate(alias);
    			keyP = (PrivateKey) store.getKey(alias,"oo".toCharArray());
    			
    			if(keyP != null)
    			{
    				log.debug("Recuperation de la clé privé ok : "+ keyP.getClass().getName());
    				
    				log.debug(keyP.getClass().toString());
    			}
    	   	
    		}
    		else 
    		{
    			log.debug("Ni KeyEntry, ni Certificat Entry");
    			keyEntry = (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(mdp.toCharArray()));  
    			
    			cert = (X509Certificate) keyEntry.getCertificate();

    		
    			keyP = keyEntry.getPrivateKey();

    			
    			if(keyP != null)
    			{
    				log.debug("Recuperation de la clé privé ok");
    			}
    		}
    		
    		certificat = cert;
        	cle = keyP;
        		
    		
    	} catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException | UnsupportedOperationException e) {
    		e.printStackTrace();
    		log.error(e.getMessage(),e);  
    		return false;
    	}
    	 	
    	return true;


    }
    
    
	
	public KeyStore getStore() {
		return store;
	}
	

	public String getProviderName() {
		return providerName;
	}


	public String getAlias() {
		return alias;
	}
	
	
	public X509Certificate getCertificat() {
		return certificat;
	}





	public PrivateKey getCle() {
		return cle;
	}


	public String getNom() {
		return nom;
	}

	/**
	 * Returns the display name built by the loader, so the object prints as that label.
	 */
	@Override
	public String toString() {
		return nom;
	}




}
