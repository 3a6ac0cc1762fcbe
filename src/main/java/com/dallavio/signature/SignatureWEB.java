/*
 * Implements the three signing entry points without producing a signature: each one returns null
 * without reading its arguments, so callers get the same result as a failed signature.
 */
package com.dallavio.signature;

import com.dallavio.certificat.loader.CertificatInfo;

import java.io.File;

public class SignatureWEB extends SignatureBase {


	/* (non-Javadoc)
	 * @see com.dallavio.signature.SignatureBase#SignerFichier(com.dallavio.certificat.loader.CertificatInfo, java.io.File)
	 */
	@Override
	public byte[] SignerFichier(
			final CertificatInfo pCertInfo,
			final File pFichier) {
		// Always null, whatever the certificate or file.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dallavio.signature.SignatureBase#SignerFichierZip(com.dallavio.certificat.loader.CertificatInfo, java.io.File)
	 */
	@Override
	public byte[] SignerFichierZip(
			final CertificatInfo pCertInfo,
			final File pFichier) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dallavio.signature.SignatureBase#SignerByteArrayToByteArray(com.dallavio.certificat.loader.CertificatInfo, byte[])
	 */
	@Override
	public byte[] SignerByteArrayToByteArray(
			final CertificatInfo pCertInfo,
			final byte[] pData) {
		// Always null; pData is not read.
		return null;
	}

}
