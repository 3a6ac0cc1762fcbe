/*
 * Describes one item to sign: either a file path, optionally gzip-compressed, or an in-memory byte
 * array, along with an id, a display name and a padding string. RecupererDataToSign yields the
 * bytes to sign. It returns the stored array when the path is empty, the whole file content for a
 * plain file, or the content decompressed by GZipService for a compressed file.
 */
package com.dallavio.signature.integration.gstfichierasign;

import com.dallavio.utils.GZipService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FichierASigner {
	private final Logger log = LoggerFactory.getLogger(FichierASigner.class);
	
	
	private String idFichier;
	private String nomFichier = "";
	private String nomRepresentation = "";
	private byte[] dataToSign = null;
	private String padding= "";
	private boolean zipFile = false;
		
	/**
	 * Padding stays "" and no in-memory data is held, so the bytes always come from the file.
	 */
	public FichierASigner(String pIdFichier, String pNomFichier, String pNomRepresentation)
	{
		this.idFichier = pIdFichier;
		this.nomFichier = pNomFichier;
		this.nomRepresentation = pNomRepresentation;
		this.zipFile = false;
	}
	
	public FichierASigner(String pIdFichier, String pNomFichier, String pNomRepresentation, String pPadding, boolean pIsZipFile)
	{
		this.idFichier = pIdFichier;
		this.nomFichier = pNomFichier;
		this.nomRepresentation = pNomRepresentation;
		this.padding = pPadding;
		this.zipFile = pIsZipFile;
	}
	
	/**
	 * The path is left empty, which makes RecupererDataToSign return pData; the display name and
	 * padding stay "".
	 */
	public FichierASigner(byte[] pData)
	{
		this.idFichier = "";
		this.nomFichier = "";
		this.dataToSign = pData;
		this.zipFile = false;
	}
	
	public File RecupererFichierToSign()
	{
		return new File(nomFichier);
	}
	
	public byte[] RecupererDataToSign()
	{		
		// An empty path returns the stored array, which is null for objects built from a path of
		// "".
		if(nomFichier.isEmpty())
			return dataToSign;
				
		@SuppressWarnings("resource")
		DataInputStream in = null;
		File file_to_sign = new File(nomFichier);
		byte[] buffer;
		if(!zipFile)
		{
			// The buffer is sized to the file length, and readFully fills it exactly. A read error
			// is logged and gives null.
			buffer = new byte[(int) file_to_sign.length()];
			try {
				in = new DataInputStream(new FileInputStream(file_to_sign));
				in.readFully(buffer);
				in.close();
				return buffer;
			} catch (IOException e) {
				log.error("Impossible de recuperer le fichier : " + e.getMessage(), e);
				return null;
			}			
		}
		
        //On est dans le cas ou l'on a un fichier compressé que l'on doit décompresser
		GZipService gzip = new GZipService();
        // For compressed files the signed bytes are the decompressed content, not the file as
        // stored.
        return gzip.decompressionFichier(file_to_sign).toByteArray();     
	}
	
	public String getIdFichier() {
		return idFichier;
	}

	public String getNomFichier() {
		return nomFichier;
	}

	public String getNomRepresentation() {
		return nomRepresentation;
	}

	public String getPadding() {
		return padding;
	}
	
	public boolean isZipFile() {
		return zipFile;
	}

	@SuppressWarnings("unused")
	private String byteArrayToHexString(byte[] bytes)
	{
		String result = "";
		for (byte octet : bytes) 
		{
	         // Adding 0x100 forces three hex digits, and dropping the first keeps a two-digit form
	         // with a leading zero: 0x0A gives "10a", which becomes "0a".
	         result += Integer.toString( ( octet & 0xff ) + 0x100, 16).substring( 1 );
	     } 
		
		return result;
	}
}
