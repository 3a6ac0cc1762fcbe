/*
 * Checks that ApplicationConfigPersistance saves an ApplicationConfig to an ini file under the
 * user home and reads it back. Defaults come back when nothing is saved, and a saved config comes
 * back field for field. The password reaches the file only as an encrypted entry. The user.home
 * property points at a JUnit temp directory for the test and is restored in the finally block, so
 * the real home is not touched.
 */
package com.dallavio.signature.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationConfigPersistanceTest {

	@Test
	void laConfigurationEstSauveeEtRelue(@TempDir Path home) throws Exception {
		String homeInitial = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			// The temp directory is still empty, so this load yields the defaults: foreground
			// display on and automatic proxy mode.
			ApplicationConfig defaut = ApplicationConfigPersistance.ChargerConfig();
			assertTrue(defaut.isAffPremierPlan());
			assertEquals(ProxyConfig.enumProxyMode.PROXY_AUTO, defaut.getProxyMode());

			ApplicationConfig config = new ApplicationConfig();
			config.setAffPremierPlan(false);
			config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_MANUEL);
			config.setUrl("proxy.local");
			config.setPort(3128);
			config.setIdentifiant("alice");
			config.setMdp("secret");
			config.getConfigProvider().setNbrDepotParLot(7);
			assertTrue(ApplicationConfigPersistance.SauverApplicationConfig(config));

			// The path is resolved against the redirected home, so this reads the file written
			// just above.
			String fichier = Files.readString(home.resolve("Dallavio/AppSignature/ProxyConfig.ini"));
			assertFalse(fichier.contains("secret"));
			assertTrue(fichier.contains("mdpcrypte="));

			ApplicationConfig relue = ApplicationConfigPersistance.ChargerConfig();
			assertFalse(relue.isAffPremierPlan());
			assertEquals(ProxyConfig.enumProxyMode.PROXY_MANUEL, relue.getProxyMode());
			assertEquals("proxy.local", relue.getUrl());
			assertEquals(3128, relue.getPort());
			assertEquals("alice", relue.getIdentifiant());
			assertEquals("secret", relue.getMdp());
			assertEquals(7, relue.getConfigProvider().getNbrDepotParLot());

			// copie de la configuration du proxy, mode compris
			ProxyConfig copie = new ProxyConfig();
			// Init copies the proxy settings from the reloaded config; with manual mode and a URL
			// set, a proxy is expected to count as defined.
			copie.Init(relue);
			assertTrue(copie.isProxyDefini());
		}
		finally {
			System.setProperty("user.home", homeInitial);
		}
	}

}
