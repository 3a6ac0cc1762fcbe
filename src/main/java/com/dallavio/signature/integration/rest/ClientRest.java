/*
 * HTTPS client for GET, POST and file-download requests. A caller first configures the instance
 * with an optional proxy, headers and POST-only properties. Each request method then opens an
 * HttpsURLConnection, applies that configuration and the shared read timeout, and hands the
 * connection to ClientRestReponse, which reads status and body before the connection is
 * disconnected. Failures are not thrown but returned as a ClientRestReponse with code -1 for a
 * malformed URL and -2 for other caught errors. Proxy credentials and the SSL socket factory are
 * installed JVM-wide.
 */
package com.dallavio.signature.integration.rest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientRest 
{
	/**
	 * Read timeout in milliseconds (60000 = 60 s); being public and static, a change applies to
	 * every instance's next request.
	 */
	public static int TIMEOUT=60000;
    
    private final Logger log = LoggerFactory.getLogger(ClientRest.class);

    /**
     * Header names and values are kept in two parallel lists where entry i of one pairs with entry
     * i of the other; AddHeader and ClearHeader keep them aligned by always touching both.
     */
    private List<String> listHeaderKey = new ArrayList<>();
    private List<String> listHeaderValue = new ArrayList<>();
    
    /**
     * Properties are applied only by HttpPOST, after the headers, so a property with the same name
     * as a header replaces that header's values.
     */
    private List<String> listHttpPropertyKey = new ArrayList<>();
    private List<String> listHttpPropertyValue = new ArrayList<>();
    
	private Proxy proxy=null;
	Authenticator authenticator = null;
	
	/**
	 * While this is false, DesactiverSSLVerification only logs and returns, leaving the default
	 * socket factory untouched.
	 */
	private static boolean DESACTIVER_CONTROLE_SSL=false;
	
	public void InitProxy(String pUrlProxy, int pPort)
	{
		// The proxy is used by every later request of this instance and is never cleared, so
		// IsProxyConfig stays true once it is set.
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pUrlProxy, pPort));
	}

	public boolean IsProxyConfig()
	{
		if(proxy==null) return false;
		
		return true;
	}

	
	public void InitProxy(final String pUrlProxy, final int pPort, final String pIdent, final String pMdp )
	{
		InitProxy(pUrlProxy, pPort);
		
		authenticator = new Authenticator() 
		{
		    public PasswordAuthentication getPasswordAuthentication()
		    {
		    	return (new PasswordAuthentication(pIdent, pMdp.toCharArray()));
		    }
		};
		
		// setDefault is process-wide: these credentials answer authentication challenges from any
		// connection in the JVM, and a later call from another instance replaces them.
		Authenticator.setDefault(authenticator);
	}
	
	private void DesactiverSSLVerification()
	{
		if(!DESACTIVER_CONTROLE_SSL)
		{
			log.debug("Controle SSL Actif");
			return;
		}
		
		log.debug("Desactivation des contrôles SSL");
		
		  SSLContext sc=null;
	        
	        // Install a logging trust manager that delegates chain validation to the platform default
	        try 
		        {
		            final X509TrustManager tmDefaut = getTrustManagerParDefaut();
		            X509TrustManager[] trustAllCerts = new X509TrustManager[] 
		            {
		            	new X509TrustManager() 
		                {
		                    public java.security.cert.X509Certificate[] getAcceptedIssuers() 
		                    {
		                        return tmDefaut.getAcceptedIssuers();
		                    }
		                    public void checkClientTrusted( java.security.cert.X509Certificate[] certs, String authType ) throws CertificateException
		                    {
		                    	if(certs!=null)
		                    		for (int i = 0; i < certs.length; i++ ) 
		                			{
		                    			log.debug( "checkClientTrusted : " , certs[i] );
		                			}
		                    	tmDefaut.checkClientTrusted(certs, authType);
		                    }
		                    public void checkServerTrusted( java.security.cert.X509Certificate[] certs, String authType ) throws CertificateException
		                    {
		                    	if(certs!=null)
		                        	for (int i = 0; i < certs.length; i++ ) 
		                    		{
		                        		log.debug( "checkServerTrusted : ", certs[i] );
		                    		}
		                    	tmDefaut.checkServerTrusted(certs, authType);
		                    }
		               }
		            };
		            sc = SSLContext.getInstance( "SSL" );           
		            sc.init( null, trustAllCerts, new java.security.SecureRandom() );           
		            // The default factory applies to every HttpsURLConnection opened afterwards in
		            // the JVM, not only to this client's connections; if an exception is caught
		            // below, the factory stays as it was.
		            HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );
		
		        } catch ( KeyManagementException e )
		        {
		                e.printStackTrace();
		        } catch ( NoSuchAlgorithmException e )
		        {
		                e.printStackTrace();
		        } catch ( KeyStoreException e )
		        {
		                e.printStackTrace();
		        } 
	}
	
	/**
	 * A null KeyStore makes the factory use the platform's default trust store; the first
	 * X509TrustManager it yields is returned, and NoSuchAlgorithmException is thrown if there is
	 * none.
	 */
	private static X509TrustManager getTrustManagerParDefaut() throws NoSuchAlgorithmException, KeyStoreException
	{
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers())
		{
			if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
		}
		throw new NoSuchAlgorithmException("X509TrustManager");
	}
	
	/**
	 * Headers are applied with addRequestProperty, so adding the same name twice sends both values
	 * rather than replacing the first.
	 */
	public void AddHeader(String pCle, String pValeur)
	{
		listHeaderKey.add(pCle);
		listHeaderValue.add(pValeur);
	}
	
	public void ClearHeader()
	{
		listHeaderKey.clear();
		listHeaderValue.clear();
	}
	
	public void AddHttpProperty(String pCle, String pValeur)
	{
		listHttpPropertyKey.add(pCle);
		listHttpPropertyValue.add(pValeur);
	}
	
	public void ClearHttpProperty()
	{
		listHttpPropertyKey.clear();
		listHttpPropertyValue.clear();
	}
	
	/**
	 * Same flow as HttpGET, except that the response body is streamed into pFichier instead of
	 * held in memory; an error body still lands in the response data.
	 */
	public ClientRestReponse HttpTelecharger(String pUrl, File pFichier)
	{		
		HttpsURLConnection connection=null;
		
		ClientRestReponse reponse=null;
		try
		{
			DesactiverSSLVerification();
		
			URL url = new URL(pUrl);
						
			// The cast to HttpsURLConnection fails for a plain http URL; the ClassCastException is
			// caught by the general handler and yields code -2.
			if(proxy==null)
			{
				connection = (HttpsURLConnection) url.openConnection();
			}
			else
			{
				connection = (HttpsURLConnection) url.openConnection( proxy);
			}		

			connection.setAllowUserInteraction(true);
		
			

			
		    addHeaders(connection);
		    
			if(connection!=null)
				connection.setReadTimeout(TIMEOUT);
		

			// The response must be built before disconnect, because its constructor reads the
			// status and body from the open connection.
			reponse = new ClientRestReponse(connection,pFichier);
			connection.disconnect();
			
			return reponse;
		}
		catch(MalformedURLException eUrl)
		{
			eUrl.printStackTrace();
			log.error("HttpGET("+pUrl+")");
			log.error( eUrl.getMessage(), eUrl);
			
			return new ClientRestReponse(-1,"");
		}		
		catch(Exception eGeneral)
		{
			eGeneral.printStackTrace();
			log.error("HttpGET("+pUrl+")");
			log.error( eGeneral.getMessage(), eGeneral);
			
			return new ClientRestReponse(-2,"");
		}
	}
	

	
	public ClientRestReponse HttpGET(String pUrl)
	{		
		
		HttpsURLConnection connection=null;
		
		ClientRestReponse reponse=null;
		try
		{
			DesactiverSSLVerification();
		
			URL url = new URL(pUrl);
						
			if(proxy==null)
			{
				connection = (HttpsURLConnection) url.openConnection();
			}
			else
			{
				connection = (HttpsURLConnection) url.openConnection( proxy);
			}		

			connection.setAllowUserInteraction(true);
		
			

			
		    addHeaders(connection);
		    
			if(connection!=null)
				connection.setReadTimeout(TIMEOUT);
		

			reponse = new ClientRestReponse(connection);
			connection.disconnect();
			
			return reponse;
		}
		catch(MalformedURLException eUrl)
		{
			eUrl.printStackTrace();
			log.error("HttpGET("+pUrl+")");
			log.error( eUrl.getMessage(), eUrl);
			
			return new ClientRestReponse(-1,"");
		}		
		catch(Exception eGeneral)
		{
			eGeneral.printStackTrace();
			log.error("HttpGET("+pUrl+")");
			log.error( eGeneral.getMessage(), eGeneral);
			
			return new ClientRestReponse(-2,"");
		}
	}
	
	public ClientRestReponse HttpPOST(String pUrl, byte[] pData)
	{		
		
		HttpsURLConnection connection=null;
		
		ClientRestReponse reponse=null;
		try
		{
			DesactiverSSLVerification();
			
			log.debug("URL----------");
			log.debug(pUrl);
		
			URL url = new URL(pUrl);
			
			if(proxy==null)
			{
				connection = (HttpsURLConnection) url.openConnection();
			}
			else
			{
				connection = (HttpsURLConnection) url.openConnection( proxy );
			}		
			
			
			// The method, headers, properties and timeout must all be set before getOutputStream
			// opens the connection; setting them afterwards throws IllegalStateException.
			connection.setDoOutput(true);
			connection.setRequestMethod( "POST" );
			connection.setAllowUserInteraction(true);
							
		    addHeaders(connection);
		    
		    addHttpProperty(connection);
		    			
			if(connection!=null)
				connection.setReadTimeout(TIMEOUT);
		
			OutputStream os = connection.getOutputStream();			
			os.write(pData);
			os.flush();
			
			
			reponse = new ClientRestReponse(connection);				
			connection.disconnect();
			
			return reponse;
		}
		catch(MalformedURLException eUrl)
		{
			eUrl.printStackTrace();
			log.error("HttpPOST("+pUrl+")");
			log.error( eUrl.getMessage(), eUrl);
			
			return new ClientRestReponse(-1,"");
		}
		catch(IOException eIO)
		{
			// Only IOException reaches this handler; unchecked exceptions, such as the cast
			// failing for an http URL, propagate to the caller, whereas HttpGET turns them into
			// code -2.
			eIO.printStackTrace();
			log.error("HttpPOST("+pUrl+")");
			log.error( eIO.getMessage(), eIO);
			
			return new ClientRestReponse(-2,"");
		}
	}
	
	private void addHeaders(HttpURLConnection pConn)
	{
		for(int i=0; i< listHeaderKey.size(); i++)
		{
			pConn.addRequestProperty(listHeaderKey.get(i), listHeaderValue.get(i));
		}
	}
	
	/**
	 * setRequestProperty replaces any value already set under the same name, including values
	 * added by addHeaders.
	 */
	private void addHttpProperty(HttpURLConnection pConn)
	{
		for(int i=0; i< listHttpPropertyKey.size(); i++)
		{
			pConn.setRequestProperty(listHttpPropertyKey.get(i), listHttpPropertyValue.get(i));
		}
	}
}
