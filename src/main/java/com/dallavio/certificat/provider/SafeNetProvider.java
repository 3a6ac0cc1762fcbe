package com.dallavio.certificat.provider;

/**
 * Candidate paths are tried in order, and the first is used if none exists. The prefix safenet
 * keeps provider names distinct from the other drivers.
 */
public class SafeNetProvider extends AbstractProvider {

	// Liste possible de chemin pour trouver la librairie safenet
	String[] listLibPath = new String[] {
			// Proprietaire
			"/usr/local/lib/libeTPkcs11.dylib",
			"/usr/lib/libeTPkcs11.dylib",
			"/usr/lib/libeTPkcs11.so" };

	@Override
	public int loadProviders(int nbrMaxSlot) {
		return super.loadProvidersBase(listLibPath, nbrMaxSlot);
	}

	/**
	 * Formate la chaine de config contenant le path de la librairie et son nom +
	 * le numéro de slot.
	 * 
	 * @param pCheminProvider
	 * @param pIndex
	 * @return la configuration du provider
	 */
	@Override
	protected String formatLibraryString(String pCheminProvider, int pIndex) {

		// Only the library path goes through %s; the slot index is concatenated. For example,
		// index 1 gives name=safenet1 and slotListIndex=1.
		String cfg = "";
		// Remplir le fichier de configuration
		cfg = String
				.format("library=%s\n"
						+ // Chemin de la librairie

						"name=safenet" + pIndex + "\n" +

						"slotListIndex=" + pIndex + "\n" +

						"attributes(*,CKO_PRIVATE_KEY,*) = {\n" +
						"CKA_TOKEN = false\n" + "CKA_PRIVATE = false\n" +
						"CKA_DECRYPT = false\n" + "CKA_SIGN = false\n" + "}\n" +

						"attributes(*,CKO_PUBLIC_KEY,*) = {\n" +
						"CKA_TOKEN = true\n" + "}\n",
						pCheminProvider);

		return cfg;
	}
}
