/*
 * Collects per-message signatures, each pairing an identifier with Base64-encoded signature bytes,
 * in insertion order for subclasses to serialise in toJSON.
 */
package com.dallavio.signature.integration.rest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public abstract class MessageSignature 
{
	protected List<MessageSignatureObjet> listSignatures = new ArrayList<MessageSignature.MessageSignatureObjet>();
	
	public MessageSignature() 
	{
		super();
	}

	public void addSignature(int pIdent, byte[] pSign)
	{
		MessageSignatureObjet sign = new MessageSignatureObjet(pIdent, new String(Base64.getEncoder().encode(pSign), StandardCharsets.UTF_8));
	
		listSignatures.add(sign);
	}
	
	public void addSignature(int pIdent, byte[] pSign, String pCertificatPem)
	{
		// The PEM text is converted to bytes, and the Base64 results back to Strings, with the
		// platform default charset rather than the UTF-8 used by the two-argument overload.
		MessageSignatureObjet sign = new MessageSignatureObjet(pIdent, new String(Base64.getEncoder().encode(pSign)), new String(Base64.getEncoder().encode(pCertificatPem.getBytes())));
	
		listSignatures.add(sign);
	}
	
	public void addSignatureNull()
	{
		// Adds an entry with identifier -1, signature text "-1" and a null certificate.
		MessageSignatureObjet sign = new MessageSignatureObjet(-1, "-1");
	
		listSignatures.add(sign);
	}
	
	public abstract String toJSON();
	
	/**
	 * Non-static inner class: each instance keeps a reference to its enclosing MessageSignature
	 * and can only be created through one.
	 */
	public class MessageSignatureObjet
	{
		private int identifiant;
		private String signature;
		private String certificatPem;
		
		public MessageSignatureObjet(int pIdent, String pSign)
		{
			identifiant=pIdent;
			signature=pSign;
		}
		
		public MessageSignatureObjet(int pIdent, String pSign, String pCertificatPem)
		{
			identifiant=pIdent;
			signature=pSign;
			certificatPem = pCertificatPem;
		}

		public int getIdentifiant() {
			return identifiant;
		}

		public String getSignature() {
			return signature;
		}

		public String getCertificatPem() {
			return certificatPem;
		}

		
	}

}
