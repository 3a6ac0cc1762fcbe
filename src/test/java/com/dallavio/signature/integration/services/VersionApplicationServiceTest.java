/*
 * Checks isVersionInferieur against the running application version, split on dots and hyphens
 * into major, minor and patch.
 */
package com.dallavio.signature.integration.services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionApplicationServiceTest {

	@Test
	void laVersionMinimaleEstComparee() {
		String[] version = VersionApplicationService.getApplicationVersion().split("[.-]");
		int majeure = Integer.parseInt(version[0]);
		int mineure = Integer.parseInt(version[1]);

		// With a running version of 2.3.1, "3.0.0" and "2.4.0" give true, while "2.3.1", "0.4.99"
		// and "" give false.
		assertTrue(VersionApplicationService.isVersionInferieur((majeure + 1) + ".0.0"));
		assertTrue(VersionApplicationService.isVersionInferieur(majeure + "." + (mineure + 1) + ".0"));
		assertFalse(VersionApplicationService.isVersionInferieur(majeure + "." + mineure + "." + version[2]));
		assertFalse(VersionApplicationService.isVersionInferieur("0." + (mineure + 1) + ".99"));
		assertFalse(VersionApplicationService.isVersionInferieur(""));
	}

}
