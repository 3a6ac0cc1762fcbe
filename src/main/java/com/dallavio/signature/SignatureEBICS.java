/*
 * Produces a raw SHA256withRSA signature in the EBICS style from a file, a gzip file's
 * decompressed content or a byte buffer, all funnelled into the private Signer method. Signer
 * drops every CR, LF and 0x1a byte before hashing, removes leading zero bytes from the result,
 * then applies the padding mode held in the instance. The padding field defaults to PADDING_NONE,
 * so InitPaddingValue must be called before signing for left or right padding to apply. Every
 * failure is logged and reported as a null return.
 */
package com.dallavio.signature;

import com.dallavio.certificat.loader.CertificatInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

public class SignatureEBICS extends SignatureBase {

	/**
	 * Constantes
	 */
	public enum enumPaddingType {PADDING_NONE, PADDING_LEFT, PADDING_RIGHT};

	/**
	 * Caracterisation padding
	 */
	private enumPaddingType padding = enumPaddingType.PADDING_NONE;

	/**
	 * Signature fichier
	 */
	@Override
	public byte[] SignerFichier(
			final CertificatInfo pCertInfo,
			final File pFichier) {
		BufferedInputStream stream = null;
		byte[] signature = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(pFichier));
			signature = Signer(pCertInfo,stream);
			stream.close();
		} catch (IOException e) {
			log.error("Impossible de realiser la signature");
			log.error(e.getMessage(), e);
			return null;
		}
		return signature;
	}


	/**
	 * Signature fichier gz
	 */
	@Override
	public byte[] SignerFichierZip(
			final CertificatInfo pCertInfo,
			final File pFichier) {
		// The signature covers the decompressed content, not the gzip bytes on disk.
		log.debug("SignatureFichierZip()");
		BufferedInputStream stream = null;
		CompressorInputStream zipStream = null;
		byte[] signature = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(pFichier));
			zipStream = new CompressorStreamFactory().createCompressorInputStream("gz",stream);
			signature = Signer(pCertInfo,zipStream);
			zipStream.close();
		} catch (IOException | CompressorException e) {
			log.error("Impossible de realiser la signature");
			log.error(e.getMessage(), e);
			return null;
		}
		return signature;
	}



	/**
	 * Maps the provider name "Apple" to "SunRsaSign" on Mac; any other name, including null, is
	 * returned unchanged.
	 */
	public String getProviderName(final CertificatInfo pCertInfo) {
		// Récupération du provider
		String nomProvider = pCertInfo.getProviderName();  
		if (UtilsOS.is_OS_MAC || UtilsOS.is_OS_MAC_OSX) {
			if ("Apple".equals(nomProvider)) {
				nomProvider = "SunRsaSign";
			}
		} 
		return nomProvider;
	}

	public void InitPaddingValue(final enumPaddingType pPadding) {
		padding = pPadding;  
	}

	/**
	 * Signature SHA256withRSA du flux, sans les caracteres CR, LF et 0x1a
	 */
	private byte[] Signer(
			final CertificatInfo pCertInfo,
			final InputStream pStream) {		
		log.debug("Signer()");
		// Recuperation cle privee
		PrivateKey privatekey = pCertInfo.getCle();
		// Reused for every block: the filtering loop compacts it in place, so only its first j
		// bytes are valid after each pass.
		byte [] data = new byte [2048];
		byte []	signeddata = null;
		int numRead;
		numRead = 0;
		byte[] sign;
		try {
			log.debug("Provider utilisé pour la signature: " + pCertInfo.getProviderName());
			// The signature engine comes from the key store's own provider, so the private key is
			// used by the provider that loaded it.
			Signature signGen =  Signature.getInstance("SHA256withRSA", pCertInfo.getStore().getProvider());
			log.debug("Recuperation signature " + "SHA256withRSA Ok");
			signGen.initSign(privatekey);
			log.debug("initSign Ok");
			// Lecture du flux par blocs
			while ((numRead = pStream.read(data)) > 0)	{
				// Reduction du tableau au fur et a mesure
				int j=0;
				// j never passes i, so writing data[j] never overwrites a byte still to be read;
				// for a block "A\r\nB", j ends at 2 and only "AB" is hashed.
				for (int i=0; i<numRead; i++) {
					if ((data[i]!= 0x0d)&&(data[i]!= 0x0a)&&(data[i]!= 0x1a)) {
						data[j++] = data[i];
					}
				}
				signGen.update(data, 0, j);
			}
			sign = signGen.sign();	
			log.debug("Signature effective");
			// Leading zero bytes are removed before padding, so a signature that starts with one
			// zero byte comes out 255 bytes long unless left padding restores it.
			signeddata = stripZeros(sign);
			log.debug("StripZeros Ok");
			return paddingExecute(signeddata);
		} catch (IOException | SignatureException | NoSuchAlgorithmException | InvalidKeyException e) {
			log.error("Impossible de realiser la signature");
			log.error(e.getMessage(), e);
			return null;
		}		
	}


	/**
	 * Methode d'appel avec un buffer en entrée 
	 */
	@Override
	public byte[] SignerByteArrayToByteArray(
			final CertificatInfo pCertInfo,
			final byte[] pBuffer) {
		InputStream in = new ByteArrayInputStream(pBuffer);		
		return Signer(pCertInfo,in);
	}




	/**
	 * Suppression des octets nuls en tete
	 */
	private static byte[] stripZeros(
			final byte[] input){
		int i;

		for (i = 0; i < input.length; i++) {
			if (input[i] != 0) {
				break;
			}
		}

		if (i == 0) {
			return input;
		}
		byte[] toReturn = new byte[input.length - i];
		System.arraycopy(input, i, toReturn, 0, toReturn.length);
		return toReturn;
	}


	/**
	 *  Traitement du padding
	 */
	private byte[] paddingExecute(
			final byte[] input) {
		
		// Left padding copies the input to the end of a 256-byte array, so a 255-byte signature
		// lands in positions 1 to 255 with a zero in position 0; inputs of 256 bytes or more are
		// returned unchanged.
		if (enumPaddingType.PADDING_LEFT.equals(padding)) {
			// Faut-il faire un padding de la signature pour qu'elle soit egal à 256 ?
			if (input.length < 256) {
				byte signed256[] = new byte [256];
				int iData=input.length-1;
				int iSigned256=signed256.length-1;
				for (iData=input.length-1;iData>=0;iData--) {
					signed256[iSigned256]=input[iData];
					iSigned256--;
				}
				return signed256;
			} else {
				log.info("signature end With Padding Debut demande mais pas etabli car longueur ");
			}
		} else if (enumPaddingType.PADDING_RIGHT.equals(padding)) {
			log.info("signature end With Padding Fin");
			// Arrays.copyOf zero-fills on the right up to 256 bytes and also cuts any longer input
			// down to 256.
			return Arrays.copyOf(input, 256);		
		}

		return input;
	}







	/**
	 * Conversion code String en enum
	 * @param pPadding
	 * @return
	 */
	public static enumPaddingType getPaddingTypeByString(
			final String pPadding) {

		// Matching is exact and case-sensitive on the constant name; null or any other string
		// gives PADDING_NONE.
		if (enumPaddingType.PADDING_LEFT.name().equals(pPadding)) {
			return enumPaddingType.PADDING_LEFT;
		} else if (enumPaddingType.PADDING_RIGHT.name().equals(pPadding)) {
			return enumPaddingType.PADDING_RIGHT;
		} 
		return enumPaddingType.PADDING_NONE;
	}


}
