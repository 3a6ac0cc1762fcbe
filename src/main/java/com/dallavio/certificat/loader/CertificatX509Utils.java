/*
 * Static helpers that turn an X509Certificate into display and filter values: holder and issuer
 * names and email taken from the DN text, a shortened hex serial, the expiry date as text, key
 * usage and validity checks, the signature algorithm, the RSA key size and a PEM export. Every
 * name lookup goes through recupInfo. It splits the DN string on commas outside quotes and returns
 * the value of the first field that starts with the requested label. The helpers keep no state
 * besides the logger, so they can be called in any order.
 */
package com.dallavio.certificat.loader;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.openssl.PEMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificatX509Utils {

    protected final static Logger log = LoggerFactory.getLogger(CertificatX509Utils.class);
    /**
     * Indexes into the array from getKeyUsage, which follows the X.509 KeyUsage bit order: bit 0
     * is digitalSignature, bit 1 is nonRepudiation.
     */
    public static final int USAGE_DIGITAL_SIGNATURE = 0;
    public static final int USAGE_NON_REPUDIATION   = 1;
    /**
     * Compared as exact strings with getSigAlgOID in getCertificatAlgoHash.
     */
    private static final String ALGO_SHA256_OID = "1.2.840.113549.1.1.11";
    private static final String ALGO_SHA1_OID   = "1.2.840.113549.1.1.5";
 
    
    public enum enumCertAlgoHash
	{
               ALGO_HASH_NONE,
               ALGO_HASH_SHA1,
               ALGO_HASH_SHA256
	}
    
    
    
    /**
     * The DN text may label the email as EMAILADDRESS= or E=, so both are tried; the result is ""
     * when neither is present.
     */
    public static String GetUtilisateur_Email(X509Certificate pCert)
    {
       String tmp = "";
       
       log.debug( pCert.getSubjectDN().getName());
       
         tmp  = recupInfoSubject(pCert, "EMAILADDRESS=");
         if (!tmp.isEmpty())
             return tmp;
         
         tmp  = recupInfoSubject(pCert, "E=");
         return tmp;
    }
    
    /**
     * Falls back from CN to OU to O of the subject and returns "" if none is found;
     * GetAutorite_Nom applies the same order to the issuer.
     */
    public static String GetUtilisateur_Nom(X509Certificate pCert)
    {
       String tmp = "";
       
       log.debug( pCert.getSubjectDN().getName());
       
         tmp  = recupInfoSubject(pCert, "CN=");
         
         
         if (!tmp.isEmpty())
             return tmp;
         
         tmp  = recupInfoSubject(pCert, "OU=");
         if (!tmp.isEmpty())
             return tmp;
         
         tmp  = recupInfoSubject(pCert, "O=");
         return tmp;
    }
    
    public static String GetAutorite_Nom(X509Certificate pCert)
    {
       String tmp = "";
       
       log.debug( pCert.getIssuerDN().getName());
       
         tmp  = recupInfoIssuer(pCert, "CN=");
         
         
         if (!tmp.isEmpty())
             return tmp;
         
         tmp  = recupInfoIssuer(pCert, "OU=");
         if (!tmp.isEmpty())
             return tmp;
         
         tmp  = recupInfoIssuer(pCert, "O=");
         return tmp;
    }
    
    
    
    
    
    /**
     * Keeps the first and last four lowercase hex digits: serial 0x1A2B3C4D5E becomes "1a2b3c4d5e"
     * and then "1a2b..4d5e". Up to four digits come back whole, and five to seven digits overlap,
     * so "12345" gives "1234..2345".
     */
    public static String GetSerial(X509Certificate pCert)
    {
       BigInteger serial = pCert.getSerialNumber();
       
       String serialToString = serial.toString(16);
       
       if (serialToString.length() > 4)
       {
         //Garder le 4 premier chiffre + les 4 dernier
         return (serialToString.substring(0,4) + ".." + serialToString.substring(serialToString.length()-4));
       }
       else
           return serialToString;
    
    }
    
    
    
    
     public static String GetDateFinValidite(X509Certificate pCert)
    {
       // A new formatter on each call, day/month/four-digit year, in the JVM's default time zone.
       DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
       return df.format(pCert.getNotAfter());  
    }
    
    
    
    
    
     /**
      * True when the nonRepudiation or digitalSignature bit is set. A certificate without a
      * KeyUsage extension, for which getKeyUsage returns null, gives false.
      */
     public static boolean isCertificatSignature(X509Certificate pCert)
     {
        //Verification du Keyusage
        boolean[] bool = pCert.getKeyUsage();
        if (bool == null)
        {
            return false;
        }
        else
        {
            //Verification du bit 0 et bit 1
            if ((bool[USAGE_NON_REPUDIATION] == true) || (bool[USAGE_DIGITAL_SIGNATURE] == true))
                return true;
            else
                return false;
         }
    }
     
     /**
      * pUsage is an index into the key usage array, such as the USAGE_ constants; an index at or
      * past the array length throws ArrayIndexOutOfBoundsException.
      */
     public static boolean isCertificatRole(X509Certificate pCert, int pUsage)
     {
     //Verification du Keyusage
        boolean[] bool = pCert.getKeyUsage();
        if (bool == null)
        {
            return false;
        }
        else
        {
            //Verification du bit par rapport au bit demande
            if (bool[pUsage] == true)
                return true;
            else
                return false;
         }
    }
    
    
    
    
     /**
      * after and before are strict, so both bounds are inclusive: a certificate is still valid at
      * the exact instant of notBefore or notAfter.
      */
     public static boolean isCertificatDateValide(X509Certificate pCert)
    {
        //Recup new date
        Calendar c = Calendar.getInstance();
        Date maintenant = c.getTime();        
        
        //Verification de la date de fin de validite
        if (maintenant.after(pCert.getNotAfter()) == true)
           return false;
        
        if (maintenant.before(pCert.getNotBefore()) == true)
           return false;
        
        return true;
    }
    
    
    
    
     /**
      * Only the two OID constants are mapped; any other signature algorithm gives ALGO_HASH_NONE.
      */
     public static enumCertAlgoHash getCertificatAlgoHash(X509Certificate pCert)
    {
        String algoHashOid = pCert.getSigAlgOID();
        
         if (ALGO_SHA1_OID.compareTo(algoHashOid) == 0)
            return  enumCertAlgoHash.ALGO_HASH_SHA1;
        
        if (ALGO_SHA256_OID.compareTo(algoHashOid) == 0)
            return enumCertAlgoHash.ALGO_HASH_SHA256;
        
         return enumCertAlgoHash.ALGO_HASH_NONE;
    }
    
    /**
     * Expects an RSA key, and any other key type throws ClassCastException. The result is the
     * modulus size in bits, 2048 for a 2048-bit key.
     */
    public static int getPublicKeyLength(X509Certificate pCert)
    {
        RSAPublicKey publicKey = (RSAPublicKey) pCert.getPublicKey();
        return publicKey.getModulus().bitLength();
    }
    
    
    
    /**
     * The try-with-resources closes the PEMWriter, which flushes its buffer into sw before sw is
     * read. On IOException the text written so far is returned, and it may be empty.
     */
    public static String exportToPem(X509Certificate pCert)
    {
        StringWriter sw = new StringWriter();

        try (PEMWriter pw = new PEMWriter(sw)) 
            {
                pw.writeObject(pCert);
             } catch (IOException e) 
            { 
                 e.printStackTrace();
            }
        
        return sw.toString();
    }
    
    
    
      /**
       * The split regex cuts at a comma only when an even number of quotes follows it, so commas
       * inside quoted values stay put: CN="Service, Test", O=Exemple gives CN="Service, Test" and
       * " O=Exemple". Fields are trimmed and matched with startsWith, so "O=" does not match an
       * OU= field, and the first match wins.
       */
      private static String recupInfo(String pData, String pNomInfo)
      {
          if (pData == null)
              return "";
          
          //Decoupage de la chaine sur les virgules hors des valeurs entre guillemets
          List<String> list = Arrays.asList(pData.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"));

          //Parcours de chaque partie decoupee
          for (String el : list) 
          {
            String champ = el.trim();

            int deb = - 1;

            //Iinfo trouvee
            if (champ.startsWith(pNomInfo))
            {
                deb = champ.indexOf(pNomInfo);
            }

            if (deb != -1)
            {
                // deb now points past the label. For CN= on CN="Service, Test", deb is 3 and the
                // value starts with a quote. The closing quote is the last character and no comma
                // follows it, so fin is -1 and "Service, Test" is returned with its quotes.
                deb = deb + pNomInfo.length();
                int fin = 0;
                //Recherche du caractere escape
                if (champ.charAt(deb) == '\"')
                {
                    //Recherche du prochain caractere escape
                    fin =  champ.indexOf('\"',deb+1);
                    //Recherche de la prochaine virgule
                    fin =  champ.indexOf(",", fin);
                }
                else
                {
                    //Recherche de la prochaine virgule
                    fin =  champ.indexOf(",", deb);
                }

                if (fin > -1)
                    return champ.substring(deb, fin);
                else
                    return champ.substring(deb);
            }

          }                    
            
          return "";   
      }
      
      
      /**
       * Searches the whole DN string rather than split fields and takes the first occurrence of
       * pNomInfo anywhere. The value ends at the next comma, or at the first comma after the
       * closing quote of a quoted value.
       */
      private static String recupInfo_old(String pData, String pNomInfo)
      {
           //Recherche de la chaine a chercher
           int deb = - 1;
           deb = pData.indexOf(pNomInfo);
           
           if (deb == -1)
               return ""; 
           
           
           deb = deb + pNomInfo.length();
           int fin = 0;
           
           //Recherche du caractere escape
           if (pData.charAt(deb) == '\"')
           {
               //Recherche du prochain caractere escape
               fin =  pData.indexOf('\"',deb+1);
               //Recherche de la prochaine virgule
               fin =  pData.indexOf(",", fin);
           }
           else
           {
               //Recherche de la prochaine virgule
               fin =  pData.indexOf(",", deb);
           }
           
           if (fin > -1)
                return pData.substring(deb, fin);
           else
               return pData.substring(deb); 
      }
      
      
      
      
      private static String recupInfoIssuer(X509Certificate pCert, String pNomInfo)
      {
          return recupInfo(pCert.getIssuerDN().getName(), pNomInfo);
      }
      
      
      
      private static String recupInfoSubject(X509Certificate pCert, String pNomInfo)
      {
          return recupInfo(pCert.getSubjectDN().getName(), pNomInfo);
      }
      
      
      
      /**
       * Returns the first rfc822Name string among the subject alternative names. It returns null
       * when the extension is missing, holds no such entry or cannot be parsed. Each entry is a
       * list with the Integer name type first and the value second.
       */
      public static String recupRfc822Name(X509Certificate pCert) 
      {
        List<String> hostNameList = new ArrayList<>();

        try 
        {
            Collection<List<?>> altNames = pCert.getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> altName : altNames) {

                        if(altName.size() < 2) { continue; }

                        switch ((int) altName.get(0)) {
                            case 1: // rfc822Name id 1
                                Object data = altName.get(1);
                                if (data instanceof String) 
                                    return (String)data;
                         }
                }
            }


          log.debug("Parsed hostNames: " + String.join(", ", hostNameList));
        } catch (CertificateParsingException e) 
        {
          log.debug("Can't parse hostNames from this cert.");
          log.error("Impossible de recuperer le rfc822Name : ",e);
        }
        
        return null;
      }
}
