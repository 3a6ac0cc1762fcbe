/*
 * Holds proxy connection settings: address, port, login, password, proxy mode and SSL security
 * mode. Their defaults are empty strings, port 0, PROXY_NONE and SECURITY_VERIF_SSL. Init copies
 * all six fields from another instance, while clear resets only the address, port and credentials
 * and leaves both modes unchanged. isProxyDefini combines the mode and the address to decide
 * whether a proxy applies.
 */
package com.dallavio.signature.integration;

public class ProxyConfig {
	public static enum enumProxyMode { PROXY_NONE, PROXY_MANUEL, PROXY_AUTO };
	
	public static enum enumSecurityMode { SECURITY_NONE, SECURITY_VERIF_SSL };
	
	private String url = "";
	private int port = 0;
	
	private String identifiant = "";
	private String mdp = "";
	
	private enumProxyMode proxyMode = enumProxyMode.PROXY_NONE;
	private enumSecurityMode securityMode = enumSecurityMode.SECURITY_VERIF_SSL;
	
	public ProxyConfig(){}
	
	public ProxyConfig(String pUrl, int pPort)
	{
		setUrl(pUrl);
		setPort(pPort);
	}

	public ProxyConfig(String pUrl, int pPort, String pIdent, String pMdp)
	{
		setUrl(pUrl);
		setPort(pPort);
		setIdentifiant(pIdent);
		setMdp(pMdp);
	}

	
	/**
	 * Copies field values from pConfig through the setters; a null pConfig throws
	 * NullPointerException.
	 */
	public void Init(ProxyConfig pConfig)
	{
		setUrl(pConfig.url);
		setPort(pConfig.port);
		setIdentifiant(pConfig.identifiant);
		setMdp(pConfig.mdp);
		setProxyMode(pConfig.proxyMode);
		setSecurityMode(pConfig.securityMode);
	}

	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the identifiant
	 */
	public String getIdentifiant() {
		return identifiant;
	}

	/**
	 * @param identifiant the identifiant to set
	 */
	public void setIdentifiant(String identifiant) {
		this.identifiant = identifiant;
	}

	/**
	 * @return the mdp
	 */
	public String getMdp() {
		return mdp;
	}

	/**
	 * @param mdp the mdp to set
	 */
	public void setMdp(String mdp) {
		this.mdp = mdp;
	}
		
	/**
	 * True only when the mode is not PROXY_NONE and the url is non-empty; for example, PROXY_AUTO
	 * with url "" gives false.
	 */
	public boolean isProxyDefini()
	{
		if(enumProxyMode.PROXY_NONE.equals(proxyMode))
			return false;
		
		if (url == null || url.isEmpty())
			return false;
		
		return true;
	}

	public enumProxyMode getProxyMode() {
		return proxyMode;
	}

	public void setProxyMode(enumProxyMode pProxyMode) {
		proxyMode = pProxyMode;
	}

	public enumSecurityMode getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode(enumSecurityMode securityMode) {
		this.securityMode = securityMode;
	}

	/**
	 * Both modes keep their values, so a cleared config in PROXY_MANUEL mode still reports no
	 * proxy only because its url is now empty.
	 */
	public void clear()
	{
		url = "";
		identifiant = "";
		mdp = "";
		port = 0;
	}
	
	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		// Throws NullPointerException if proxyMode, identifiant or mdp has been set to null, which
		// the setters allow.
		s.append("UtiliserProxySystem:").append(proxyMode.toString()).append("    ");
		s.append("Url: ").append(url).append("    ");
		s.append("Port: ").append(port).append("    ");
		if(!identifiant.isEmpty())
			s.append("Login: ").append(identifiant).append("    ");
		
		// The password is never printed; a fixed mask only shows that one is set.
		if (!mdp.isEmpty())
			s.append("Mdp: ").append("xxxxxx");
		
		return s.toString();
	}
	
	
}
