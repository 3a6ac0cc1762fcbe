/*
 * Reads the application version from the version resource bundle and compares its first three
 * dot-separated numbers with a requested version, returning true only when the application is
 * older.
 */
package com.dallavio.signature.integration.services;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionApplicationService {

	private static final Logger log = LoggerFactory.getLogger(VersionApplicationService.class);
	private static ResourceBundle				ResourceMsg;
	
	/**
	 * retourne la version de l'application
	 * @return
	 */
	public static String getApplicationVersion() {
		
		ResourceMsg = ResourceBundle.getBundle("version");
		if(ResourceMsg == null)
			return null;
		
		String version = ResourceMsg.getString("version"); 
		return version;
	}
	
	/**
	 * retourne true si la version de l'application est inférieure à celle demandée.
	 * @param pVersion
	 * @return
	 */
	public static boolean isVersionInferieur(String pVersion) {
		
		String version = getApplicationVersion();
		
		if (StringUtils.isEmpty(version))
			return false;
		
		if (version.indexOf("-") > 0)
		{
			// Drops any qualifier from the first hyphen, e.g. 2.4.1-SNAPSHOT becomes 2.4.1; a
			// hyphen at index 0 is kept.
			version = version.substring(0,version.indexOf("-"));
		}
		
		if (StringUtils.isEmpty(pVersion))
			return false;
		
		log.debug("Version Application : " + version + " / Version demandée : " + pVersion);
		
		String[] versionAppSplit =  version.split("\\.");
		String[] versionParamSplit =  pVersion.split("\\.");
		
		// The first differing part decides: 2.4.1 against 2.10.0 gives 4 < 10, so true; equal
		// versions give false. Each side needs three parts unless an earlier part already differs.
		for(int i=0;i<3;i++) {
			if (Integer.decode(versionAppSplit[i]) <  Integer.decode(versionParamSplit[i]))
				return true;
			
			if (Integer.decode(versionAppSplit[i]) >  Integer.decode(versionParamSplit[i]))
				return false;
		}
		
		return false;
	}
	

	
}
