/*
 * Tries one HTTP connection to a URL and prints diagnostics to standard output. It builds an
 * explicit HTTP proxy when the config has a host, and installs a JVM-wide Authenticator when it
 * has an identifier. The connection then goes through that proxy or the default route, and the
 * response code and message are printed. Any failure prints No Connection and the exception.
 */
package com.dallavio.signature.integration.rest;

import com.dallavio.signature.integration.ProxyConfig;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

public class testConnexion {
	
	public void testerConnexionInternet(String pUrl, ProxyConfig pConfig)
	{
		try {
			
			try {    
				
						Proxy proxy = null;
								
                        URL url = new URL(pUrl);
                        System.out.println(url.getHost());
                        System.out.println(System.getProperty("http.proxyHost"));
                        System.out.println(System.getProperty("http.proxyPort"));
                        
            			// pConfig and its URL must be non-null; an empty host means no explicit
            			// proxy.
            			if (!pConfig.getUrl().isEmpty()) {
            				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pConfig.getUrl(), pConfig.getPort()));
            			}
            			
            			if (!pConfig.getIdentifiant().isEmpty()) {
            				Authenticator authenticator = new Authenticator() {

            					@Override
            					public PasswordAuthentication getPasswordAuthentication() {
            						return (new PasswordAuthentication(pConfig.getIdentifiant(), pConfig.getMdp().toCharArray()));
            					}
            				};
            				// setDefault replaces the authenticator for every later connection in
            				// the JVM and stays in place after this method returns.
            				Authenticator.setDefault(authenticator);
            			}
                        
            			HttpURLConnection con = null;
                        if (proxy != null)
                        		con = (HttpURLConnection) url.openConnection(proxy);
                        else                       
                        {
                        	// Without an explicit proxy the JVM's default proxy selection applies,
                        	// which reads the http.proxyHost and http.proxyPort properties printed
                        	// above.
                        	con = (HttpURLConnection) url.openConnection();
                        }
                        
                        System.out.println(con.usingProxy());  
                        
                        System.out.println("1");
                        
                        con.connect();
                        
                        System.out.println("2");
                       
                        System.out.println(con.getResponseCode());
                        System.out.println(con.getResponseMessage());
                        
                        if (con.getResponseCode() == 200) {
                            System.out.println("Connection established!!");
                        }
                        System.out.println("3");
                    } catch (Exception exception) {
                        System.out.println("No Connection");
                        System.out.println(exception);
                    }

        } catch (Exception e) {
            e.printStackTrace();
        }
		}
	}
