/*
 * Wraps a ClientRest built in the constructor. InitProxy always stores the given ProxyConfig, then
 * passes its host and port to the client, adding identifier and password when an identifier is
 * set, unless the client already reports a proxy or the config has none defined.
 */
package com.dallavio.signature.integration.rest.services;

import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.rest.ClientRest;

public class ServiceRestSign {

	protected ClientRest rest;
	
	
	private ProxyConfig proxyConfig = null;
	
		
	public ServiceRestSign() {
		rest = new ClientRest();
	}
	
	
    public void InitProxy(ProxyConfig pProxyConfig)
    {
    	proxyConfig = pProxyConfig;
    	
    	if (proxyConfig != null && !rest.IsProxyConfig() && proxyConfig.isProxyDefini())
		{
			// getIdentifiant must be non-null here, since isEmpty is called on it.
			if (!proxyConfig.getIdentifiant().isEmpty())
			{
				rest.InitProxy(proxyConfig.getUrl(), proxyConfig.getPort(),  proxyConfig.getIdentifiant(), proxyConfig.getMdp());	
			}
			else
			{
				rest.InitProxy(proxyConfig.getUrl(), proxyConfig.getPort());	
			}
		}
    }
    
}
