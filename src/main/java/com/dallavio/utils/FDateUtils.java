/*
 * Differences between two dates in calendar years, months and days, read in the default time zone.
 */
package com.dallavio.utils;

import java.util.Calendar;
import java.util.Date;

public class FDateUtils {

	public static int NbrAnneeEntreDate(Date pDateDeb, Date pDateFin) {
		Calendar dateDeb = Calendar.getInstance();
		Calendar dateFin = Calendar.getInstance();
		
		dateDeb.setTime(pDateDeb);
		dateFin.setTime(pDateFin);
		
		// Only year fields are subtracted, so the last day of one year to the first day of the
		// next gives 1.
		return dateFin.get(Calendar.YEAR) - dateDeb.get(Calendar.YEAR);
	}

	
	public static int NbrMoisEntreDate(Date pDateDeb, Date pDateFin)
	{
		Calendar dateDeb = Calendar.getInstance();
		Calendar dateFin = Calendar.getInstance();

		dateDeb.setTime(pDateDeb);
		dateFin.setTime(pDateFin);

		int nbrAnnee = dateFin.get(Calendar.YEAR) - dateDeb.get(Calendar.YEAR);
		int nbrMois = dateFin.get(Calendar.MONTH) - dateDeb.get(Calendar.MONTH);
		// Day of month is ignored: month index 11 to month 0 of the next year gives 1*12 + (0 -
		// 11) = 1.
		return nbrAnnee * 12 + nbrMois;
	}
	
	public static int NbrJourEntreDate(Date pDateDeb, Date pDateFin) 
	{
		Calendar dateDeb = Calendar.getInstance();
		Calendar dateFin = Calendar.getInstance();
		
		dateDeb.setTime(pDateDeb);
		dateFin.setTime(pDateFin);
		// Ecart en heure locale : un changement d'heure ne retire pas de jour
		long tmp = (pDateFin.getTime() + dateFin.get(Calendar.ZONE_OFFSET) + dateFin.get(Calendar.DST_OFFSET)
				- pDateDeb.getTime() - dateDeb.get(Calendar.ZONE_OFFSET) - dateDeb.get(Calendar.DST_OFFSET)) /   86400000;
		// Division truncates toward zero, so under one local day gives 0 and an end before the
		// start gives a negative count.
		return (int)tmp;
	}

}
