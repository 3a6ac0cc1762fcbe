/*
 * Holds a file path as directory, base name and extension, rejoined with the platform separator.
 * setNomComplet parses a path into these fields, and the directory should be set before
 * CreerFichierNomAleatoire or AddSousRepertoire. Static helpers create a directory tree and delete
 * files in one directory by extension, optionally only past an age in days.
 */
package com.dallavio.utils;

import java.io.File;
import java.io.IOException;

public class FNomFichier {
	
	private String repertoire;
	private String nom;
	private String extension;

	private String separator = System.getProperty("file.separator");
	
	
	public File CreerFichierNomAleatoire(String pPrefixe, String pSuffixe)
	{
		File fichier = null;
        try
		{
            // createTempFile needs a prefix of at least three characters and an existing
            // directory; an empty suffix gives no extension. On IOException null is returned.
            fichier = File.createTempFile(pPrefixe, pSuffixe, new File(repertoire));
		}
		catch (IOException e)
		{
			System.out.println(e.toString());
		}
		
		return fichier;
	}
	
	static public boolean CreerRepertoireSiBesoin(String pRepertoire)
	{
		File rep = new File(pRepertoire);
		// Returns true when the path already exists, even as a plain file, otherwise the mkdirs
		// result.
		if (rep.exists() == false)
		{	
			return rep.mkdirs();
		}
		return true;
	}
	
	static public void SupprimerToutFichier(String pRepertoire, String pExtension)
	{
		FNomFichier tmp = new FNomFichier();
		File rep = new File(pRepertoire);
		
		if (rep.exists())
		{
			File[] files = rep.listFiles();
			for (int i=0; i< files.length; i++)
			{
				if (files[i].isFile())
				{
					tmp.setNomComplet(files[i].getAbsolutePath());
					// Case-sensitive match without the dot: pdf matches a.pdf but not a.PDF; an
					// empty extension matches names with no dot.
					if (tmp.getExtension().compareTo(pExtension)==0)
						files[i].delete();
				}
			}
		}
	}
	
	static public void SupprimerToutFichier(String pRepertoire, String pExtension, int nbrJour)
	{
		FNomFichier tmp = new FNomFichier();
		long milisecondToJour = 1000*60*60*24;
		
		File rep = new File(pRepertoire);
		
		if (rep.exists())
		{
			File[] files = rep.listFiles();
			for (int i=0; i< files.length; i++)
			{
				if (files[i].isFile())
				{
					tmp.setNomComplet(files[i].getAbsolutePath());
					if (tmp.getExtension().compareTo(pExtension)==0)
					{
						long lastModif = files[i].lastModified();
						long actuel = System.currentTimeMillis();
						
						// A modification time in the future keeps the file.
						if (actuel - lastModif > 0)
						{
							// Whole days, truncated, must exceed nbrJour: with 2, a file 2.9 days
							// old is kept and one 3 days old is deleted.
							if ((actuel - lastModif)/ milisecondToJour > nbrJour)
								files[i].delete();
						}
					}
				}	
			}
		}
	}
	
	/** Add sous repertoire
	 * @param pSousRepertoire
	 */
	public void AddSousRepertoire(String pSousRepertoire)
	{
		repertoire += separator + pSousRepertoire;
	}
	
	public void setNom(String pNom)
	{
		nom = pNom;
	}
	
	public void setNomComplet(String pFichier)
	{
		File fichier = new File(pFichier);
		repertoire = fichier.getParentFile().getAbsolutePath();
		
		String tmpNom = fichier.getName();
		
		int index = tmpNom.lastIndexOf(".");
		// index > 0 keeps a leading-dot name like .profile whole with an empty extension; a.tar.gz
		// gives nom a.tar and extension gz.
		if (index>0)
		{
			nom = tmpNom.substring(0, index);
			extension = tmpNom.substring(index + 1);
		}
		else
		{
			nom = tmpNom;
			extension = "";
		}
	}
	
	public String getNomComplet()
	{
		return repertoire + separator + getNomFichierAvecExtension();
	}
	
	public String getNomFichierAvecExtension()
	{
		return "".equals(extension) ? nom : nom + "." + extension;
	}
	
	
	public void setRepertoire(String pRepertoire)
	{
		repertoire = pRepertoire;
	}
	
	public String getRepertoire()
	{
		return repertoire;
	}
	
	public void setExtension(String pExtension)
	{
		extension = pExtension;
	}
	
	public String getExtension()
	{
		return extension;
	}
	
	
	public static String getRepertoireTmp()
	{
		// The user's home directory, not the system temporary directory.
		return	System.getProperty("user.home");
	}

}
