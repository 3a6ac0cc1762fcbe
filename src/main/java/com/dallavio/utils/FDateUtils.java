package com.dallavio.utils;

import java.util.Calendar;
import java.util.Date;

public class FDateUtils {

	public static int NbrAnneeEntreDate(Date pDateDeb, Date pDateFin) {
		Calendar dateDeb = Calendar.getInstance();
		Calendar dateFin = Calendar.getInstance();
		
		dateDeb.setTime(pDateDeb);
		dateFin.setTime(pDateFin);
		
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
		return nbrAnnee * 12 + nbrMois;
	}
	
	public static int NbrJourEntreDate(Date pDateDeb, Date pDateFin) 
	{
		Calendar dateDeb = Calendar.getInstance();
		Calendar dateFin = Calendar.getInstance();
		
		dateDeb.setTime(pDateDeb);
		dateFin.setTime(pDateFin);
		long tmp = (pDateFin.getTime() - pDateDeb.getTime()) /   86400000;
		return (int)tmp;
	}

}
