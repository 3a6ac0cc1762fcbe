/*
 * Encrypts and decrypts byte arrays with AES using one static key string shared by both methods,
 * so only output of chiffrerAES under the same key decrypts. Each call builds a key from the
 * string's bytes, initialises a Cipher for its direction and runs doFinal once. Any checked crypto
 * exception is logged and null is returned.
 */
package com.dallavio.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chiffrement {

	protected static final Logger	log	= LoggerFactory.getLogger(Chiffrement.class);

	/**
	 * getBytes uses the platform charset, and the byte count must be 16, 24 or 32 or init throws
	 * InvalidKeyException.
	 */
	private static String mdpChiffrement = "CHANGE_ME_KEY_16";
	
	public static byte[] chiffrerAES(byte[] pData) {
		//Creation d'une secretKey de 128 bits pour de l'aes
		SecretKeySpec spec = new SecretKeySpec(mdpChiffrement.getBytes(), "AES");
		
		try
		{
			// Plain AES lets the provider choose mode and padding; the JDK default is ECB with
			// PKCS5 padding, so 20 bytes encrypt to 32.
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, spec);
			
			byte[] chiffr = c.doFinal(pData);
			return chiffr;
		} 
		catch (NoSuchAlgorithmException e)
		{
			log.error("Impossible de trouver le cipher AES",e);
		}  
		catch (NoSuchPaddingException e)
		{
			log.error("Impossible de trouver le cipher AES",e);
		}  
		catch (InvalidKeyException e)
		{
			log.error("La secretkey de chiffrement est invalide",e);
		}  
		catch (IllegalBlockSizeException e)
		{
			log.error("Impossible de chiffrer les donnees",e);
		}  
		catch (BadPaddingException e)
		{
			log.error("Impossible de chiffrer les donnees",e);
		}  
		return null;
	}
	
	public static byte[] dechiffrerAES(byte[] pData) {
		//Creation d'une secretKey de 128 bits pour de l'aes
		SecretKeySpec spec = new SecretKeySpec(mdpChiffrement.getBytes(), "AES");
				
		try
		{
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, spec);
			
			// A wrong key or altered data usually raises BadPaddingException, and a length that is
			// not a multiple of 16 raises IllegalBlockSizeException; both return null.
			byte[] chiffr = c.doFinal(pData);
			return chiffr;
		} 
		catch (NoSuchAlgorithmException e)
		{
			log.error("Impossible de trouver le cipher AES",e);
		}  
		catch (NoSuchPaddingException e)
		{
			log.error("Impossible de trouver le cipher AES",e);
		}  
		catch (InvalidKeyException e)
		{
			log.error("La secretkey de chiffrement est invalide",e);
		}  
		catch (IllegalBlockSizeException e)
		{
			log.error("Impossible de chiffrer les donnees",e);
		}  
		catch (BadPaddingException e)
		{
			log.error("Impossible de chiffrer les donnees",e);
		}  
		return null;
	}
	
	
	
}
