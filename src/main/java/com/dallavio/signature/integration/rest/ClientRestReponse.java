/*
 * Captures the outcome of one HTTP exchange: status code, status message, detected body format,
 * and either the body bytes or a file holding the body. The connection-based constructors read
 * everything eagerly, so ClientRest can disconnect right after construction. When the success
 * stream throws IOException, as HttpURLConnection does for error statuses, the error stream is
 * read as text into data instead. Any other IOException sets code to 0.
 */
package com.dallavio.signature.integration.rest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRestReponse
{
	private final Logger log = LoggerFactory.getLogger(ClientRestReponse.class);
	
	/**
	 * 0 marks an IOException while reading the connection; the (int, String) constructor can set
	 * any value.
	 */
	private int code=0;
	private String message="";
	/**
	 * No constructor assigns this, so getNomFichier returns an empty string.
	 */
	private String nomFichier="";
	private byte[] data=null;
	
	public static enum enumFormatFichier {TEXTE,BINAIRE,ZIP};	
	
	/**
	 * Only TEXTE and ZIP are assigned in this class; TEXTE stays when the content type is null or
	 * lacks "zip".
	 */
	private enumFormatFichier formatFichier = enumFormatFichier.TEXTE;
	
	public ClientRestReponse(HttpURLConnection pConn, File pFichier) 
	{	   			
		try 
		{
			String contentType = pConn.getContentType();
			
			code=pConn.getResponseCode();
			message=pConn.getResponseMessage();	
			
			if(contentType==null)
			{
				formatFichier=enumFormatFichier.TEXTE;
			}                                                                                                                                                           
	        else                                                                                                                                                                                                        
	        {             
	            // indexOf must be greater than 0: "application/zip" (index 12) selects ZIP, while
	            // a type starting with "zip" (index 0) stays TEXTE.
	            if(contentType.indexOf("zip")>0)
	            {
	            	formatFichier=enumFormatFichier.ZIP;                                                                                                                                                                                    
	            }                                                                                                                                                    
	        }
			// En cas d'erreur, lecture du flux d'erreur
			try {
				// On success the body goes to the file and data stays null; only an error body
				// ends up in data.
				WriteDataResponseToFile(pConn.getInputStream(), pFichier);			
			} catch (IOException e) {
				data=ReadDataResponse( pConn.getErrorStream());
			}
			
			
		} catch (IOException e) 
		{			
			log.error( e.getMessage(), e);
			
			e.printStackTrace();
			code=0;
			
		} 
	
	}
	
	public ClientRestReponse(HttpURLConnection pConn) 
	{	   			
		try 
		{
			String contentType = pConn.getContentType();
			
			code=pConn.getResponseCode();
			message=pConn.getResponseMessage();	
			
			if(contentType==null)
			{
				formatFichier=enumFormatFichier.TEXTE;
			}                                                                                                                                                           
	        else                                                                                                                                                                                                        
	        {             
	            if(contentType.indexOf("zip")>0)
	            {
	            	formatFichier=enumFormatFichier.ZIP;                                                                                                                                                                                    
	            }                                                                                                                                                    
	        }
			
			try {
				// ZIP bodies are copied as raw bytes; every other type goes through the text
				// reader, whose charset round trip can alter bytes that are not valid text.
				if( enumFormatFichier.ZIP.equals(formatFichier))
				{
					data=ReadBinaryDataResponse(pConn.getInputStream());
				}
				else
				{
					data=ReadDataResponse(pConn.getInputStream());
				}
			} catch (IOException e) {
				data=ReadDataResponse( pConn.getErrorStream());
			}
			
			
		} catch (IOException e) 
		{			
			log.error( e.getMessage(), e);
			
			e.printStackTrace();
			code=0;
			
		} 
	
	}
	
	private void WriteDataResponseToFile(InputStream pStreamData, File pFichier)
	{
		int lg=0;
		// The buffer holds 255 bytes, but each read asks for at most 250, so each write is a chunk
		// of 1 to 250 bytes.
		byte[] buffer = new byte[255];

		// A null stream returns before the file is opened, so no file is created or truncated.
		if(pStreamData==null) return;
		
		try 
        {             
            FileOutputStream file = new FileOutputStream( pFichier );
            
            BufferedInputStream bufferedReader = new BufferedInputStream(pStreamData);			
            
            if( bufferedReader != null)
            {
            	lg=bufferedReader.read(buffer,0, 250);
            	
            	while(lg>0)
            	{
            		file.write(buffer,0, lg);
            		
            		lg=bufferedReader.read(buffer,0, 250);
            	};	            
			}

            file.close();
		} catch (IOException e) 
		{
            // The exception is logged and swallowed, possibly leaving a partly written file, and
            // the constructor proceeds as on success.
            log.error( e.getMessage(), e);
            
			e.printStackTrace();
		}		
	}

	private byte[] ReadBinaryDataResponse(InputStream pStreamData)
	{
		int lg=0;
		byte[] buffer = new byte[255];
		

		// Returns null for a null stream or after an IOException, which the caller sees as
		// getData() returning null.
		if(pStreamData==null) return null;
		
		try 
        {             
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            
            BufferedInputStream bufferedReader = new BufferedInputStream(pStreamData);			
            
            if( bufferedReader != null)
            {
            	lg=bufferedReader.read(buffer,0, 250);
            	
            	while(lg>0)
            	{            		           		
            		
            		out.write(buffer,0, lg);
            		
            		lg=bufferedReader.read(buffer,0, 250);
            	};

			}

            return out.toByteArray();
		} catch (IOException e) 
		{
            log.error( e.getMessage(), e);
            
			e.printStackTrace();
		}	
		
		return null;
	}
	
	private byte[] ReadDataResponse(InputStream pStreamData)
	{
		StringBuilder sb = new StringBuilder();

		char[] buffer = new char[255];
		
		int lg=0;
		
		if(pStreamData==null) return null;
		
		try 
        {             
            // Bytes are decoded with the platform default charset and re-encoded with it by
            // getBytes(), so the output matches the input only for text valid in that charset.
            InputStreamReader in = new InputStreamReader(pStreamData, Charset.defaultCharset());
            BufferedReader bufferedReader = new BufferedReader(in);			
            if( bufferedReader != null)
            {
            	 lg=bufferedReader.read(buffer);
            	
            	 while(lg>0)
            	 {            		           		
            		sb.append(buffer,0, lg);
            		
            		lg=bufferedReader.read(buffer);
            		
            	 };
	            
			}

            // Closing the reader also closes the underlying connection stream.
            in.close();            
    		
            return sb.toString().getBytes();
		} catch (IOException e) 
		{
            log.error( e.getMessage(), e);
            
			e.printStackTrace();
		}	
		
		return null;
	}
	
	/**
	 * Takes a body already read by the caller; only status and message come from the connection,
	 * and the format stays TEXTE.
	 */
	public ClientRestReponse(HttpURLConnection pConn, byte[] pData)
	{
		try
		{
			code=pConn.getResponseCode();
			message=pConn.getResponseMessage();
			
			data=pData;
			
		} catch (IOException e)
	    {
			log.error( e.getMessage(), e);
			
			e.printStackTrace();
			code=0;
		}	
		
	}
	
	/**
	 * Used by ClientRest for local failures (-1, -2); data stays null and the format stays TEXTE.
	 */
	public ClientRestReponse(int pCode, String pMessage)
	{
		code=pCode;
		message=pMessage;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getData() {
		return data;
	}
	
	public void clearData()
	{
		data=null;
	}

	public enumFormatFichier getFormatFichier() {
		return formatFichier;
	}

	public String getNomFichier() {
		return nomFichier;
	}
	
	
	
	

}
