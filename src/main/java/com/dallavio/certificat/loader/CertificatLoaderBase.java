/*
 * Base for loaders that read certificates from a KeyStore and keep the usable ones as
 * CertificatInfo entries with a display name. A subclass implements ChargerCertificats and calls
 * ChargerCertificatsBase with its store. That method loads the store, gets an alias list made
 * unique where the Windows store allows it, and keeps each RSA, non-trusted certificate that
 * passes the chosen profile check and the text filter. Duplicate aliases set a static flag that
 * adds the key role to later display names, and getListCertificatInfo returns the kept list
 * itself.
 */
package com.dallavio.certificat.loader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CertificatLoaderBase {
	protected static final Logger log = LoggerFactory.getLogger(CertificatLoaderBase.class);

	/**
	 * Holds the aliases read by the last ChargerCertificatsBase call, after any renaming.
	 */
	protected List<String> listAlias = null;


	/**
	 * FILTRE_CERT_NONE applies no profile check, and each other value maps to one
	 * CertificatGabaritControle method.
	 */
	public static enum enumFiltreTypeCert {
		FILTRE_CERT_NONE, FILTRE_CERT_PKCS7, FILTRE_CERT_EBICST, FILTRE_CERT_EBICSTS
	}


	/**
	 * Only addCertificatInfo adds to this list, so loading twice on the same instance appends to
	 * the earlier entries.
	 */
	private List<CertificatInfo> listCertificatInfo = new ArrayList<CertificatInfo>();


	/**
	 * The flag is static, so it is shared by every loader in the JVM. The code here only ever sets
	 * it to true, after which every later display name carries the role.
	 */
	private static boolean aliasEnDoublon=false;


	/**
	 * Permet d'ajouter un certificat dans la liste d'informations des certificats
	 * @param pStore
	 * @param pCert
	 * @param pProvider
	 * @param pAlias
	 */
	private void addCertificatInfo(KeyStore pStore,X509Certificate pCert, String pProvider, String pAlias)
	{
		// Builds the display name as CN - authority   (role - end date  'serial'), with the role
		// part only when duplicate aliases were seen. A certificate with both digital signature
		// and non-repudiation usage gets Signature, one with only non-repudiation gets Non
		// Repudiation, and one with neither gets no role part.
		String nom = "";
		String role= "";
		
		if(aliasEnDoublon)
		{
			//LE role du certificat signature ou  non répudiation
			
			if((CertificatX509Utils.isCertificatRole(pCert, CertificatX509Utils.USAGE_DIGITAL_SIGNATURE)) && (CertificatX509Utils.isCertificatRole(pCert, CertificatX509Utils.USAGE_NON_REPUDIATION))  )
			{
				role ="Signature";
			}
			else if((CertificatX509Utils.isCertificatRole(pCert, CertificatX509Utils.USAGE_DIGITAL_SIGNATURE))) 
			{
				role ="Signature";
			}
			else if( (CertificatX509Utils.isCertificatRole(pCert, CertificatX509Utils.USAGE_NON_REPUDIATION)) )
			{
				role ="Non Repudiation";
			}
		}
		
		
		// Le nom du Certificat
		nom = CertificatX509Utils.GetUtilisateur_Nom(pCert) + " - ";
		
		// L'autorité du Certificat
		nom = nom + CertificatX509Utils.GetAutorite_Nom(pCert) + "   (";
		
		// Le rôle du certificat (SIGNATURE ou non repudiation
		if(!role.isEmpty()) nom = nom + role + " - ";
		
		// La date de fin de validité du Certificat
		nom = nom + CertificatX509Utils.GetDateFinValidite(pCert) + "  '";
		
		// Le serial de certificat
		nom = nom + CertificatX509Utils.GetSerial(pCert) + "')";
		
		log.info(nom);
		   
		CertificatInfo info = new CertificatInfo(pStore, pCert, pProvider, pAlias, nom);
		
		this.listCertificatInfo.add(info);    	
		
		
	}
	
	
	/**
	 * Permet de voir si le certificat est présent par rapport au serial et à l'autorité de celui-ci
	 * @param pCert
	 */
	private boolean isCertificatPresent(X509Certificate pCert)
	{
		// Matches the serial number and the issuer name together, because serials are only unique
		// within one authority. Returns true at the first match, and false for an empty list.
		for (CertificatInfo certInfo : this.listCertificatInfo)
		{
			BigInteger numero1 = pCert.getSerialNumber();
			BigInteger numero2 = certInfo.getCertificat().getSerialNumber();
			
			if (numero1.compareTo(numero2) == 0 &&
				(CertificatX509Utils.GetAutorite_Nom(pCert).compareTo(CertificatX509Utils.GetAutorite_Nom(certInfo.getCertificat())) == 0)
			)
			{
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * Implemented by subclasses, which pick the KeyStore; filtre and filtreTypeCert carry the
	 * meaning they have in ChargerCertificatsBase.
	 */
	public abstract void ChargerCertificats(ConfigProvider pConfigProvider,String filtre, enumFiltreTypeCert filtreTypeCert) ;

	

	/**
	 * Loads the store with a null stream and a null password, which stores backed by the operating
	 * system accept, then walks the unique alias list. A certificate is dropped if its key is not
	 * RSA, if its entry is a TrustedCertificateEntry, or if it fails the profile check picked by
	 * pFiltreTypeCert. The remaining certificates go through the text filter. A checked exception
	 * ends the whole walk and keeps whatever was added before it.
	 */
	@SuppressWarnings("unused")
	protected void ChargerCertificatsBase(KeyStore store,String filtre, enumFiltreTypeCert pFiltreTypeCert) {
        					
		log.debug("Chargement du keystore");
		
		try {
			
			
			//  Permet de charger le keystore
			store.load(null, null);
			
			log.debug("keystore charge avec success");
			
			//  Permet de charger une seule fois les certificats pour éviter les doublons
			listAlias = chargerCertificatAliasUnique(store, filtre);

			
			// Parcours tous les certificats
			int index = 0;
			
			X509Certificate cert = null; 

			
			log.debug("Nom du provider : " + store.getProvider().getName());
			log.debug(store.getProvider().getInfo());
			log.debug(store.getProvider().getServices().toString());
			log.debug("Liste des certificats trouvés dans le magazin :");
		
			
			
			//  On boucle sur chaque certificat de la liste des alias
			for(String aliasCert : listAlias ) {
				
				
				// index only numbers the debug log lines, starting at 1.
				index++;
				
				log.debug("Chargement du certificat[" + index+"]..............................................");
				
				//  Récupération du certificat
				cert = (X509Certificate) store.getCertificate(aliasCert);
				
				log.debug("Certificat chargé avec succès");
							
                // A null public key, or any algorithm other than RSA, sends the certificate to the
                // exclusion branch.
                if(cert.getPublicKey() != null && "RSA".equals(cert.getPublicKey().getAlgorithm())) {
                			
						// Récupération du nom
						String CN = CertificatX509Utils.GetUtilisateur_Nom(cert);	                			
                		
						// Récupération du mail
						String MAIL = CertificatX509Utils.GetUtilisateur_Email(cert);

						// Récupération de l'autorité
						String AC = CertificatX509Utils.GetAutorite_Nom(cert);
						
						// Récupération du rfc822name
						String rfc822Name = CertificatX509Utils.recupRfc822Name(cert);
						
						// Récupération du serial
						String serialCert = CertificatX509Utils.GetSerial(cert);	                		
                		
                		
                		log.debug("Certificat " + index + " : " + CN + " / " + MAIL + " / " + AC );
                		log.debug("Alias : " + aliasCert);
                		log.debug("Serial : " + serialCert);
                		log.debug("rfc822Name : " + rfc822Name);
                	
						// ajouterCert starts true and each check can only turn it false, so the
						// first failed check decides the result.
						boolean ajouterCert = true;
                		
                		
						// Exclure les certificats trustés
                		if(store.entryInstanceOf(aliasCert, KeyStore.TrustedCertificateEntry.class)) {
                			log.debug("Exclusion du certificat car du type TrustedCertificateEntry");
                			ajouterCert = false;
                		}
                		                		

                		
                		if(ajouterCert) {
                			
                			
							log.debug("Type de filtre : {}", pFiltreTypeCert);
							// A null type or FILTRE_CERT_NONE matches no branch and leaves
							// ajouterCert true.
							if(CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_PKCS7.equals(pFiltreTypeCert))
							{
								if(!CertificatGabaritControle.isCertificatCompatiblePKCS7(cert))
								{
									ajouterCert = false;
								}
							}
							else if(CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_EBICST.equals(pFiltreTypeCert))
							{
								if(!CertificatGabaritControle.isCertificatCompatibleEBICS_T(cert))
								{
									ajouterCert = false;
								}
							}
							else if(CertificatLoaderBase.enumFiltreTypeCert.FILTRE_CERT_EBICSTS.equals(pFiltreTypeCert))
							{
								if(!CertificatGabaritControle.isCertificatCompatibleEBICS_TS(cert))
								{
									ajouterCert = false;
								}
							}
                			                				                				                			
                			
                			   			
                			
                			// CHARGEMENT SUIVANT LE FILTRE	
                			if(ajouterCert) {
                				
 									// *  si pas de filtre
 								if(filtre == null) filtre ="*";
 									
								// A null filter becomes *, and * or TOUS accept every certificate.
								// Any other filter is split on ; into alternatives, and each
								// alternative is split on , into name, authority and an optional
								// mail. For example, A,B;C,D,E gives two alternatives, and the
								// first one accepts any mail.
								if(filtre.compareTo("*") != 0 && filtre.compareTo("TOUS") != 0  ) {
 						        	
									// NOM,AUTORITE,MAIL
 										//    Plusieurs filtres possibles, séparés par ';'
 						        	List<String> listFiltre = new ArrayList<String>(Arrays.asList(filtre.split(";")));
 						        							        	
 						        	log.debug("Filtre des certificats=" + listFiltre);
 						        			                		
	                				
	                				for( String tmpFiltre : listFiltre) {
            							
	                					String[] tabValeur =  tmpFiltre.split(",");
	                					
	                					String CNF = "";
	                					String ACF = "";
	                					String MAILF = "";
	                					
	                					// Missing trailing fields stay empty. An empty name or
	                					// authority then matches only an empty certificate value,
	                					// while an empty mail field skips the mail test.
	                					if(tabValeur.length >= 1) CNF = tabValeur[0];
	                					if(tabValeur.length >= 2) ACF = tabValeur[1];
	                					if(tabValeur.length >= 3) MAILF = tabValeur[2];
	                					
	                					
	                					log.debug("CNFiltre : " + CNF + "     Vs      CN : " + CN);
	                					log.debug("ACFiltre : " + ACF + "     Vs      AC : " + AC);
	                					log.debug("MAILFiltre : " + MAILF + "     Vs     MAIL : " + MAIL );
	                					
	                					// The mail field may match either the subject e-mail or
	                					// the rfc822 name.
	                					if(equalsSansMajuscule(CNF,CN) && equalsSansMajuscule(ACF,AC) && (StringUtils.isEmpty(MAILF) ||equalsSansMajuscule(MAILF,MAIL) || equalsSansMajuscule(MAILF,rfc822Name))) {      						
	                						
	                						
	                						addCertificatInfo (store,cert,store.getProvider().getName(),aliasCert);
	                						log.debug("Certificat accepté avec filtrage");
	                						// break stops at the first matching alternative, so
	                						// each alias is added at most once.
	                						break;
	                											                									                						
	                					}
	                					else{
	                						log.debug("Certificat rejeté à cause du filtre");
	                					}
	                				}
	                		}
	                		else {
	                			addCertificatInfo (store,cert,store.getProvider().getName(),aliasCert);
							  	log.debug("Certificat accepté sans filtrage");
	                		}
                		
                			   			
                			}
                		}     		
                }
                
                else {
                	log.debug("Exclusion du certificat car non RSA : " + cert.getPublicKey().getAlgorithm());
                }
                                           
		
			}   
			
		} catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException   e) {
			// Errors are logged rather than rethrown, so callers only see a shorter list.
			log.error("Impossible de charger les certificats du keystore");
			log.error(e.getMessage(),e);
			e.printStackTrace();
		}
						        		
        log.debug("Fin Chargement des certificats");
	}

	
	
	
	
	/**
	 *     Charge des alias uniques (ceux là donnent accés aux certificats)
	 *     il se peut que plusieurs certificats aient le même alias.
	 * 
	 *     Dans ce cas, pour le magasin Windows, chaque alias en double est renommé
	 *     en lui ajoutant le hashcode du certificat, et un boolean est positionné
	 *     pour permettre d'ajouter le rôle (Signature / Non Repudiation) au nom des certificats.
	 *     
	 * @param store
	 * @param filtre
	 * @return
	 */
	private static List<String> chargerCertificatAliasUnique(KeyStore store,String filtre)
	{
		// The list starts empty, so an exception before the first read returns an empty list.
		ArrayList<String> listAlias = new ArrayList<String>();
		
		
		try {
					
			// Retourne les Alias
			listAlias = Collections.list(store.aliases());
		
			HashSet<String> listAliasUnique =  new HashSet<String>(listAlias);
			
					
			// Si doublon d'alias
			if(listAlias.size() > listAliasUnique.size())
			{
				
				// Duplicates are detected when the list is longer than its set; for example,
				// aliases [X, X, Y] give a size of 3 against 2.
				log.debug("Alias en double dans "+store.getType()+" key store : "+listAlias);
				aliasEnDoublon = true;											
							
				// KeyStore keeps its implementation in a private field, reached here by
				// reflection. Only the SunMSCAPI MY store class is handled; for any other store
				// the aliases are re-read unchanged and the duplicates remain.
				Field field = store.getClass().getDeclaredField("keyStoreSpi");
		        field.setAccessible(true);
		        KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) field.get(store);
		        
		        if("sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
		            
		        	field =
		                keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
		            field.setAccessible(true);
		            Collection entries = (Collection) field.get(keyStoreVeritable);
		            
		            // Each entry is renamed to its alias plus the hash code of the first
		            // certificate in its chain, so alias X with hash 123 becomes X - 123. This
		            // applies to every entry, not only the duplicated ones, and skips an entry
		            // whose alias already equals the hash.
		            for (Object entry : entries) {
		                field = entry.getClass().getDeclaredField("certChain");
		                field.setAccessible(true);
		                X509Certificate[] certificates =
		                    (X509Certificate[]) field.get(entry);
		                String hashCode =
		                    Integer.toString(certificates[0].hashCode());
		                field = entry.getClass().getDeclaredField("alias");
		                field.setAccessible(true);
		                String alias = (String) field.get(entry);
		                
		                if(!alias.equals(hashCode)) {
		                	field.set(entry, alias.concat(" - ").concat(hashCode));
		                	log.debug("Alias=" + alias + " --> Alias rename=" + alias.concat(" - ").concat(hashCode));
		                }
		            }		        
		            
		        }
		        
		        // Re-reading gives the returned list the new names, which ChargerCertificatsBase
		        // then passes to getCertificate.
		        listAlias = Collections.list(store.aliases());
				
			}
			
		} catch (Exception e) {
			// Any failure, including a missing private field, keeps whichever list was read last.
			log.error("Impossible de charger les certificats : " + e);
			log.error(e.getMessage(),e);
		}
	
		
		log.debug("Nouvelle liste Alias : " + listAlias);	
		return listAlias;
		
	}

		
	// Compare deux chaînes sans tenir compte de la casse
	private static boolean equalsSansMajuscule(String pString1, String pString2) {
		
		boolean ret = true;
			
		// Exactly one null argument returns false.
		if(pString1 == null && pString2 != null)
		{
			ret =  false;
		}
		else if(pString1 != null && pString2 == null)
		{
			ret =  false;
		}
		else {
			
			// A French Collator at SECONDARY strength ignores case but still distinguishes
			// accents, so e and E compare equal while é and E differ.
			Collator compareOperator  = Collator.getInstance(Locale.FRENCH);			
		    compareOperator.setStrength(Collator.SECONDARY);			
		 
			int result = compareOperator.compare(pString1 ,pString2);
			if (result == 0)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		
		}
		return ret;
	}
	
	protected void LogProviderDisponible()
	{
		// Log le nom des providers
        log.debug("Providers installed on your system:");
        // Logs each registered security provider, numbered from 1, with its version and info text.
        Provider []providerList = Security.getProviders();
        for ( int i = 0; i < providerList.length; i++ ) {
        	
        	log.debug("["+(i+1)+"] - Provider name: "+ providerList[i].getName());
        	log.debug("Provider version number: "+ providerList[i].getVersion());
	        log.debug("Provider information:\n"+ providerList[i].getInfo());
                              
        }
		
        log.debug("Fin liste provider ------------");
	        
	}
	
	
	/**
	 * Returns the display names in list order; a null or empty list gives an empty list, never
	 * null.
	 */
	public static  List<String> getListNomCertificat(List<CertificatInfo> pListCertInfo) {
		
		log.debug("Certificat ajouté a la liste :");
		
		List<String> listCertNom = new ArrayList<>();
		
		if(pListCertInfo != null && !pListCertInfo.isEmpty()) {
			
			for(CertificatInfo cert : pListCertInfo) {
				log.debug(cert.getNom());
				listCertNom.add(cert.getNom());
			}  
		}
				
		
		return listCertNom;
	
	}


	/**
	 * Returns the internal list itself, so any change made by the caller also changes this
	 * loader's list.
	 */
	public List<CertificatInfo> getListCertificatInfo() {
		return listCertificatInfo;
	}


	/**
	 * Reads the static flag, so it reflects duplicates seen by any loader.
	 */
	public boolean isAliasEnDoublon() {
		return aliasEnDoublon;
	}
	
	
	
	
}
