package com.dallavio.integration.post.rest.services;

import com.dallavio.signature.integration.ApplicationConfigPersistance;
import com.dallavio.signature.integration.ProxyConfig;
import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.util.PlatformUtil;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceProxy
{
   private static final Logger log = LoggerFactory.getLogger(ServiceProxy.class);

   // Utilisation d'un cache pour la detection des proxies
    public static ProxyConfig proxyCache = null;
   
    
    public static Proxy buildProxy(String pUrlProxy, int pPort) {
        return new Proxy(Proxy. Type. HTTP, new InetSocketAddress(pUrlProxy, pPort));
    }
    public static Proxy buildProxy(String pUrlProxy, int pPort, final String pIdent, final String pMdp)
    {
    	Proxy proxy = buildProxy(pUrlProxy, pPort);
    	
    	Authenticator authenticator = new Authenticator() 
    	{
        public PasswordAuthentication getPasswordAuthentication() {
            return (new PasswordAuthentication(pIdent,
            		pMdp.toCharArray()));
        	}
    	};
    	// Sets the JVM-wide default authenticator and replaces any earlier one. It answers every
    	// authentication request, not only this proxy's. A null password fails only when a
    	// challenge arrives.
    	Authenticator.setDefault(authenticator);
    	
    	return proxy;
    }
    
    
    private static Proxy trouverProxyStandard(String pUrl)
    {
        // basic proxy lookup
        ProxySearch ps = ProxySearch.getDefaultProxySearch();
        ProxySelector proxySelector = ps.getProxySelector();

        URI uri = null;
        try
        {
        	uri = new URI(pUrl);
        }
        catch (URISyntaxException e)
        {
            log.error("Url incorrect : ", e, pUrl);
            return null;
        }
        
        List<Proxy> _listProxy = proxySelector.select(uri);

        if (_listProxy != null && !_listProxy.isEmpty())
        {
            log.debug("Des proxys ont été trouvés");
        	for (Proxy proxy : _listProxy)
        	{
        		log.debug("proxy type : " + proxy.type().toString());
        		if (Proxy.Type.HTTP.equals(proxy.type()))
        		{
        			// Renvoyer le premier proxy trouve
        			return proxy;
        		}
        	}
        }
        
        log.debug("Pas de proxy trouvé pour l'url " + pUrl);
        return null;
    }
    
    
	private static Proxy trouverProxy(String pUrl)
    {
		ProxySearch _proxySearch = new ProxySearch();

    	// Strategies are tried in the order they are added, so system and browser settings win
    	// over the Java and environment settings.
    	if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.WIN)
    	{
      	// Utiliser la meme studrategie pour recuperer le proxy que pour le navigateur
      	_proxySearch.addStrategy(ProxySearch.Strategy.WIN);
     	  _proxySearch.addStrategy(ProxySearch.Strategy.IE);
     	  _proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
     	  _proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
     	  _proxySearch.addStrategy(ProxySearch.Strategy.ENV_VAR);
    	}
    	else if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.LINUX)
    	{
      	// Utiliser la meme strategie pour recuperer le proxy que pout Linux
      	_proxySearch.addStrategy(ProxySearch.Strategy.GNOME);
      	_proxySearch.addStrategy(ProxySearch.Strategy.KDE);
      	_proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
      	_proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
    	}
    	else
    	{
      	// Utiliser la meme strategie pour recuperer le proxy que pour le navigateur
      	_proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
    	}
    	
        ProxySelector _proxySelector = _proxySearch.getProxySelector();


        if (_proxySelector == null)
        {
            log.debug("Pas de parametre proxy disponible pour ce mode");
            return null;
        }
        
        URI _uri = null;
        try
        {
        	_uri = new URI(pUrl);
        }
        catch (URISyntaxException e)
        {
            log.error("Url incorrect : ", e, pUrl);
            return null;
        }
        
        List<Proxy> _listProxy = _proxySelector.select(_uri);

        if (_listProxy != null && !_listProxy.isEmpty())
        {
            log.debug("Des proxys ont été trouvés");
        	for (Proxy proxy : _listProxy)
        	{
        		log.debug("proxy type : " + proxy.type().toString());
        		// Only HTTP proxies are kept, and the first one found is returned; DIRECT and
        		// SOCKS entries are skipped.
        		if (Proxy.Type.HTTP.equals(proxy.type()))
        		{
        			// Renvoyer le premier proxy trouve
    				return proxy;
        		}
        	}
        }
        
        log.debug("Pas de proxy trouvé pour l'url " + pUrl);
        return null;
    }
	
	
	/**
	 * The order of precedence is a manual proxy from the config, then no proxy, then the cached
	 * proxy, then detection. The config is read again on every call, even when the cache is used.
	 */
	public static ProxyConfig trouverProxyConfig(String pUrl)
	{
		log.debug("trouverProxyConfig()");
		
        // Charger la configuration
        ProxyConfig proxyConfig = ApplicationConfigPersistance.ChargerConfig();
        
        // Parametre de config proxy precise dans le fichier de configuration (voir dialog config)
        if (ProxyConfig.enumProxyMode.PROXY_MANUEL.equals(proxyConfig.getProxyMode()))
        {
        	log.debug("Utiliser le proxy defini dans le fichier de configuration " + proxyConfig.toString());
        	return proxyConfig;
        }
        
        // Pas de proxy !
        else if (ProxyConfig.enumProxyMode.PROXY_NONE.equals(proxyConfig.getProxyMode()))
        {
            log.debug("Pas de proxy a utiliser");
            proxyConfig.clear();
            return proxyConfig;
        }
        
        // Le proxy a deja ete trouve
        else if (proxyCache != null)
        {
        	log.debug("Utiliser le proxy du cache " + proxyCache.toString());
        	return proxyCache;
        }
        
        // Le proxy n'a pas ete precise dans la config => On fait un deuxieme essai pour le trouver
        // => IMPORTANT : le parametrage du proxy depend de l'OS
        // On va recuperer l'url mini : protocole/hote/port sans la page
        URL _urlMini = null;
        try
        {
        	URL url = new URL(pUrl);
        	_urlMini = new URL(url.getProtocol(),
        			url.getHost(),
        			url.getPort(),
					"");
            log.debug("UrlMini : " + _urlMini.toString());
        }
        catch (MalformedURLException e)
        {
            log.error("Impossible de parser l'url : ", pUrl, e);
            // An unreadable URL returns the loaded config unchanged, without clearing it and
            // without caching anything.
            return proxyConfig;
        }
    		
        Proxy proxy = trouverProxy(_urlMini.toString());
        if (proxy != null)
        {
            // Creer un objet de configuration proxy pour reutilination si necessaire
            InetSocketAddress adr = (InetSocketAddress)proxy.address();
            ProxyConfig proxyRetour = new ProxyConfig();
            proxyRetour.setProxyMode(ProxyConfig.enumProxyMode.PROXY_AUTO);
            proxyRetour.setUrl(adr.getHostString());
            proxyRetour.setPort(adr.getPort());
            // The detected host and port are combined with the credentials and security mode saved
            // in the configuration.
            proxyRetour.setIdentifiant(proxyConfig.getIdentifiant());
            proxyRetour.setMdp(proxyConfig.getMdp());
            proxyRetour.setSecurityMode(proxyConfig.getSecurityMode());
            
            // Garder en cache
            proxyCache = proxyRetour;
            // Renvoyer le premier proxy trouve
            log.debug(proxyRetour.toString());
            return proxyRetour;
    		}

        // Pas de proxy trouve
        proxyConfig.clear();
        return proxyConfig;
    	}
}
