/*
 * Builds a CMS (PKCS#7) SignedData that embeds the signed content and the signing certificate,
 * using SHA256withRSA with the certificate's private key. File input is read whole and decoded
 * from MIME Base64, gzip input is decompressed fully into memory, and both then pass through
 * SignerByteArrayToByteArray. Failures are logged or printed and give null.
 */
package com.dallavio.signature;

import com.dallavio.certificat.loader.CertificatInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

public class SignaturePKCS7 extends SignatureBase {


	/**
	 * Signature fichier
	 */
	@Override
	public byte[] SignerFichier(
			final CertificatInfo pCertInfo,
			final File pFichier) {
		// The buffer is sized from the file length, so the whole file is held in memory and the
		// cast assumes it fits in an int.
		byte [] buffer = new byte[(int)pFichier.length()];
		try {
			final BufferedInputStream in = new BufferedInputStream(new FileInputStream(pFichier));
			in.read(buffer);
			in.close();
			final Base64.Decoder base64 = Base64.getMimeDecoder();
			// The file is expected to hold Base64 text; the decoded bytes, not the file bytes, are
			// what gets signed.
			return SignerByteArrayToByteArray(pCertInfo,base64.decode(buffer));  
		} catch (IOException e) {
			log.error(e.getMessage(),e);
			return null;
		}

	}


	/**
	 * Signature fichier gz
	 */
	@Override
	public byte[] SignerFichierZip(
			final CertificatInfo pCertInfo,
			final File pFichier) {
		BufferedInputStream stream = null;
		CompressorInputStream zipStream = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte [] buffer = new byte[2048];
		int numRead;
		try {
			stream = new BufferedInputStream(new FileInputStream(pFichier));
			zipStream = new CompressorStreamFactory().createCompressorInputStream("gz",stream);
			// Reads until read returns a non-positive count, gathering the whole decompressed
			// content before signing.
			while ((numRead = zipStream.read(buffer)) > 0)	{
				outStream.write(buffer, 0, numRead);
			}			
			zipStream.close();
			return SignerByteArrayToByteArray(pCertInfo,outStream.toByteArray());
		} catch (IOException | CompressorException e) {
			log.error("Impossible de realiser la signature");
			log.error(e.getMessage(), e);
			return null;
		}
	}


	@Override
	public byte[] SignerByteArrayToByteArray(
			final CertificatInfo pCertInfo, 
			final byte[] pBuffer) {
		// Récupération du provider
		final String nomProvider = getProviderName(pCertInfo);
		log.debug("Provider retenu : "+nomProvider);
		// The digest calculator below asks for the "BC" provider by name, so Bouncy Castle must be
		// registered first; Security.addProvider returns -1 without change when it is already
		// installed, so repeated calls are harmless.
		Security.addProvider(new BouncyCastleProvider());		        
		byte[] signedMessage = null;
		// Charger le certificat
		final X509Certificate signingCertificate = pCertInfo.getCertificat();
		try {
			log.info("Nouvelle méthode de signature PKCS7");		
			// Preparation à l'envoi
			final List<X509Certificate> certList = new ArrayList<>();
			final CMSTypedData cmsData= new CMSProcessableByteArray(pBuffer);
			certList.add(signingCertificate);
			final Store certs = new JcaCertStore(certList);	        
			final CMSSignedDataGenerator cmsGenerator = new CMSSignedDataGenerator();
			final ContentSigner contentSigner=new JcaContentSignerBuilder("SHA256withRSA").build(pCertInfo.getCle());
			cmsGenerator.addSignerInfoGenerator(
					new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
					.build(contentSigner, signingCertificate));
			cmsGenerator.addCertificates(certs);	        

			// Passing true encapsulates pBuffer inside the SignedData, so the encoded result
			// carries both the content and its signature.
			final CMSSignedData cms = cmsGenerator.generate(cmsData, true);
			signedMessage = cms.getEncoded();
			return signedMessage;
		} catch (final CertificateEncodingException e) {
			e.printStackTrace();
		} catch (final OperatorCreationException e) {
			e.printStackTrace();
		} catch (final CMSException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}        
		return null;
	}



	/**
	 * Turns a null provider name into the empty string, and on Mac replaces "Apple" or an empty
	 * name with "SunRsaSign"; the name is traced before and after the mapping.
	 */
	public String getProviderName(
			final CertificatInfo pCertInfo) {
		// Récupération du provider
		String nomProvider = pCertInfo.getProviderName();
		if (nomProvider==null) {
			nomProvider="";
		}
		imprimeConsole(debugLevel,null,"Provider : "+nomProvider);
		if (UtilsOS.is_OS_MAC || UtilsOS.is_OS_MAC_OSX) {
			if ("Apple".equals(nomProvider)) {
				nomProvider = "SunRsaSign";
			}
			if (nomProvider.isEmpty()) {
				nomProvider = "SunRsaSign";
			}
		} 
		if (nomProvider==null) {
			nomProvider="";
		}
		imprimeConsole(debugLevel,null,"Provider : "+nomProvider);
		return nomProvider;
	}
}
