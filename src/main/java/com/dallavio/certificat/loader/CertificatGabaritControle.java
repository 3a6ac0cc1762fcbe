/*
 * Static checks that decide whether an X.509 certificate fits a signing profile, returning true or
 * false and logging the first rule that fails at debug level. The PKCS7 profile only needs the
 * signature role and a currently valid date. Both EBICS profiles run the same sequence: X.509
 * version 3, a public key of at least 2048 bits, both validity dates present with a year span
 * under a limit, the signature role, then a SHA-1 or SHA-256 hash algorithm. They differ only in
 * that limit, five years for EBICS_T and three for EBICS_TS, and the loader calls one of them
 * according to its filter type.
 */
package com.dallavio.certificat.loader;

import com.dallavio.utils.FDateUtils;

import java.security.cert.X509Certificate;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificatGabaritControle
{

	protected static final Logger log = LoggerFactory.getLogger(CertificatGabaritControle.class);

	/**
	 * The role is checked before the dates, so an expired certificate that also lacks the
	 * signature role is logged only for its role.
	 */
	public static boolean isCertificatCompatiblePKCS7(X509Certificate pCert)
	{
		// Controle template
		if (!CertificatX509Utils.isCertificatSignature(pCert))
		{
			log.debug("Certificat incompatible car n'a pas le role signature");
			return false;
		}
		
		if (!CertificatX509Utils.isCertificatDateValide(pCert))
		{
			log.debug("Certificat incompatible car périmé");
			return false;
		}
		
		return true;
	}
	
	
	public static boolean isCertificatCompatibleEBICS_T(X509Certificate pCert)
	{
		// getVersion returns 3 for an X.509 v3 certificate, so version 1 and 2 certificates are
		// rejected before any other check runs.
		int VersionAlgo = pCert.getVersion();
		// Controle version algo
		if (VersionAlgo != 3)
		{
			log.debug("Certificat incompatible, version non compatible EBICS TS");
			return false;
		}
			
		int tailleCleCertificat = CertificatX509Utils.getPublicKeyLength(pCert);
		log.debug("Longueur de la clé publique {}", tailleCleCertificat);
				
		// A key of exactly 2048 bits passes, while a 1024-bit key fails.
		if(tailleCleCertificat < 2048)
		{
			log.debug("Certificat incompatible, la longueur de la clé doit être de 2048 minimum");
			return false;
		}
			
		Date dateDebutValidite = pCert.getNotBefore();
		Date dateFinValidite = pCert.getNotAfter();
			
			
		if ((dateDebutValidite != null) &&(dateFinValidite != null))
		{
			// The limit applies to the whole year count returned by FDateUtils, so a span counted
			// as five years passes and one counted as six fails.
			int nAnneeEntreDate = FDateUtils.NbrAnneeEntreDate(dateDebutValidite,dateFinValidite);
			if (nAnneeEntreDate > 5)
			{
				log.debug("Certificat incompatible, la durée de validité du certificat doit être de 5 ans maximum");
				return false;
			}
		}
		else
		{
			log.debug("Certificat incompatible, la durée de validité du certificat doit être de 3 ans");
				return false;
		}
							
		
		// Controle template
		if (!CertificatX509Utils.isCertificatSignature(pCert))
		{
			log.debug("Certificat incompatible car n'a pas le role signature");
			return false;
		}
		
		// Controle Algo Hash
		CertificatX509Utils.enumCertAlgoHash AlgoHashCert = CertificatX509Utils.getCertificatAlgoHash(pCert);
		
		// Only these two hash values are accepted; any other value returned by
		// getCertificatAlgoHash is rejected.
		if (!CertificatX509Utils.enumCertAlgoHash.ALGO_HASH_SHA1.equals(AlgoHashCert) && !CertificatX509Utils.enumCertAlgoHash.ALGO_HASH_SHA256.equals(AlgoHashCert))
		{
			log.debug("Certificat incompatible sur l'algorithme de hash");
			return false;
		}
		
		return true;
	
	}

	
	public static boolean isCertificatCompatibleEBICS_TS(X509Certificate pCert)
	{
		int VersionAlgo = pCert.getVersion();
		// Controle version algo
		if (VersionAlgo != 3)
		{
			log.debug("Certificat incompatible, version non compatible EBICS TS");
			return false;
		}
			
		int tailleCleCertificat = CertificatX509Utils.getPublicKeyLength(pCert);
		log.debug("Longueur de la clé publique {}", tailleCleCertificat);
				
		if(tailleCleCertificat < 2048)
		{
			log.debug("Certificat incompatible, la longueur de la clé doit être de 2048 minimum");
			return false;
		}
			
		
		Date dateDebutValidite = pCert.getNotBefore();
		Date dateFinValidite = pCert.getNotAfter();
			
		if ((dateDebutValidite != null) &&(dateFinValidite != null))
		{
			int nAnneeEntreDate = FDateUtils.NbrAnneeEntreDate(dateDebutValidite,dateFinValidite);
			// This is the same sequence as the EBICS_T check, but any span above three counted
			// years fails, so a four-year certificate accepted there is rejected here.
			if (nAnneeEntreDate > 3)
			{
				log.debug("Certificat incompatible, la durée de validité du certificat doit être de 3 ans maximum");
				return false;
			}
		}
		else
		{
			log.debug("Certificat incompatible, la durée de validité du certificat doit etre présent");
			return false;
		}
		
		
		// Controle role signature
		if (!CertificatX509Utils.isCertificatSignature(pCert))
		{
			log.debug("Certificat incompatible car n'a pas le role signature");
			return false;
		}
		
		// Controle Algo Hash
		CertificatX509Utils.enumCertAlgoHash AlgoHashCert = CertificatX509Utils.getCertificatAlgoHash(pCert);
		
		if (!CertificatX509Utils.enumCertAlgoHash.ALGO_HASH_SHA1.equals(AlgoHashCert) && !CertificatX509Utils.enumCertAlgoHash.ALGO_HASH_SHA256.equals(AlgoHashCert))
		{
			log.debug("Certificat incompatible sur l'algorithme de hash");
			return false;
		}
		
		return true;
	
	}
	
	
}
