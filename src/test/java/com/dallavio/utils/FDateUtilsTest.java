/*
 * Checks that NbrJourEntreDate counts calendar days across a switch to summer time. In Paris time
 * the 28th to the 30th spans only 47 hours, yet it must give 2. The default time zone is restored
 * afterwards.
 */
package com.dallavio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class FDateUtilsTest {

	@Test
	void leChangementDHeureNeRetirePasDeJour() {
		TimeZone initial = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			// passage à l'heure d'été le 29 mars 2026
			Calendar debut = Calendar.getInstance();
			// clear zeroes the time fields, so both dates fall at midnight.
			debut.clear();
			debut.set(2026, Calendar.MARCH, 28);
			Calendar fin = (Calendar) debut.clone();
			fin.set(Calendar.DAY_OF_MONTH, 30);
			assertEquals(2, FDateUtils.NbrJourEntreDate(debut.getTime(), fin.getTime()));
		}
		finally {
			TimeZone.setDefault(initial);
		}
	}

}
