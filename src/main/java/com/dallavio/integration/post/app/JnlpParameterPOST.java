package com.dallavio.integration.post.app;

import com.dallavio.signature.integration.parameter.JnlpParameter;
import com.dallavio.signature.integration.parameter.JnlpParameterExeption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * parametres d'entree: 
 *  - code error
 *  - filtre certificats
 *  - type de signature
 *  - padding
 *  - url de retour signatures
 *  - url de recupération des données à signer
 *  - url de récupération du bordereau
 *  - url de retour du certficat
 *  - liste des identifiants de dépots
 *  - visualisation des données à signer (optionnel)
 *  - langue (optionnel)
 *  - token d'autentification (optionnel)
 *  - tableau d'options(VALIDATION_AUTOMATIQUE/... ) (optionnel)
 *  - version minimale du provider attendue (optionnel)
 *  - urls de retour pour la signature par lot (optionnel)
 *
 */
public class JnlpParameterPOST extends JnlpParameter {

	protected static final Logger log = LoggerFactory.getLogger(JnlpParameterPOST.class);

	/**
	 * Liste des contextes intéagissant avec le certificat
	 */
	public static enum enumTypeContexte{
		SIGNATURE, 
		ENROLEMENT,
		ENROLEMENT_H3K,
		RENOUVELLEMENT,
		REVOCATION;
	}

	/**
	 * Propriétés contenant les données à signer
	 */
	private String dataToSign = "";
	private boolean viewDataToSign;
	private List<String> listIdDepot;
	private List<String> listPadding;
	private String tokenAuthentification;

	/**
	 * Langue de l'utilisateur du connecteur
	 */
	private String langue;

	/**
	 * Adresse de retour pour l'opération d'enrôlement du certificat
	 */
	private String urlRetourCert = "";

	/**
	 * Adresse de récupération des données à signer
	 */
	private String urlGetData = "";

	/**
	 * urlGetBordereau
	 */
	private String urlGetBordereau = "";

	/**
	 * Contexte  intérragissant avec le certificat
	 */
	private enumTypeContexte typeContexte;

	/**
	 * Option pour valider automatiquement la signature
	 */
	private boolean validationAutomatique = false;

	/**
	 * Mode drag & drop
	 */
	private boolean modeDragAndDrop = false;

	/**
	 * Mode Annulation
	 */
	private boolean modeAnnulation = false;

	/**
	 * Mode signature d'un lot de documents 
	 */
	private boolean signatureParLot = false;

	/**
	 * Indicateur que la fenetre a été initialisée par drag and drop
	 */
	private boolean initByDragAndDrop = false;

	/**
	 * options
	 */
	private String options;
	
	private String codeErreur;
	private String msgErreur;
	
	/**
	 * Version minimale du provider attendue
	 */
	private String minVersion = "";
	
	
	/**
	 * Position in the original arguments where per-document data starts.
	 */
	private static int INDICE_DEB_DATA = 14;

	/**
	 * Parses the launch arguments by position. Null or empty input only marks the instance as not
	 * initialised.
	 */
	public void Initialiser(String[] args) throws JnlpParameterExeption {

		if(args == null || args.length == 0){
			initialise = false;
		}
		else{
			log.debug("Liste des paramètres de l'application -----");
			// Index 11 carries the authentication token, so its value is masked in the log.
			for(int i = 0; i< args.length; i++) { 
				  // le token d'authentification n'est pas journalisé
				  log.debug(i == 11 ? "****" : args[i]);
				}
			log.debug("--------------------------------------------");
			
			//cloner le tableau des paramètres initiaux
			parametresInitiaux = args.clone();
			
			//verification du nombre de parametres
			if (args.length < 12){
				//le nombre minimum est constitué du code erreur et du message d'erreur
				if (args.length < 2){
					throw new JnlpParameterExeption();
				}
				// With 2 to 11 arguments this is an error call. Only the code and message are
				// kept, and the method returns without setting initialise to true.
				codeErreur = args[0];
				msgErreur = args[1];
				return;
			} 
			
			//code erreur 
			codeErreur = args[0];
			
			//filtre certificat
			InitFiltresCertificats(args[1]);

			//type de signature
			InitTypeSignature(args[2]);

			//padding
			InitPadding(args[3]);
			
			//urlRetour
			if(!args[4].equals("-")){
				// "-" marks an absent URL and leaves the field at its previous value. Otherwise
				// HTML entities are decoded, so "&amp;" becomes "&".
				urlRetourSign = StringEscapeUtils.unescapeHtml4(args[4]);
			}
			

			// url pour récupérer les données à signer
			if(!args[5].equals("-")){
				urlGetData = StringEscapeUtils.unescapeHtml4(args[5]);
			}

			//Url récupérer le bordereau
			if(!args[6].equals("-")){
				urlGetBordereau = StringEscapeUtils.unescapeHtml4(args[6]);
			}
			
			// url pour le retour du certificat
			if(!args[7].equals("-")){
				urlRetourCert = StringEscapeUtils.unescapeHtml4(args[7]);
			}
			
			
			//liste des identifiant de dépot
			dataToSign = args[8];
			// split drops trailing empty entries but never gives an empty list: "12,13," gives
			// [12, 13] and "" gives [""], a list of one. The list is fixed-size, so callers cannot
			// add to it.
			listIdDepot = Arrays.asList(dataToSign.split(","));
			
			//controle si le nombre de padding est identique au nombre d'ID (mode EBICS)
			if (EnumTypeSignature.EBICSTS.equals(typeSignature) &&
					listPadding.size() != listIdDepot.size()){
				// Reached only for EBICSTS when the padding count differs from the deposit id
				// count. It relies on InitTypeSignature and InitPadding having run above. For
				// example, padding "P1,P2" with ids "12,13,14" is rejected.
				throw new JnlpParameterExeption();
			}
			
			//affichage des données à signer
			if(args.length>9){
				viewDataToSign = Boolean.parseBoolean(args[9]);
			}
			
			//langue
			if (args.length>10){
				langue =  args[10];
			}

			//token d'authentification
			if (args.length>11){
				tokenAuthentification = args[11];
			}

			//Lecture des options et définition des variables associées
			signatureParLot = false;
			validationAutomatique = false;
			modeDragAndDrop = false;
			if (args.length>12){
				options = args[12];
				// Options are matched as substrings, so their order and separator do not matter.
				if (options.contains("VALIDATION_AUTOMATIQUE")){
					validationAutomatique = true;
				}
				if (options.contains("DRAG_AND_DROP")){
					modeDragAndDrop = true;
				}
				if (options.contains("ANNULATION")){
					modeAnnulation = true;
				}
				if (options.contains("SIGNATURE_PAR_LOT")){
					signatureParLot = true;
				}
			}
			
			//version minimale du provider 
			if (args.length>13){
				minVersion = args[13];
			}

			// url pour le retour d'un lot de signatures
			if (args.length>14){
				if(!args[14].equals("-")) {
					urlRetourSignParLot = StringEscapeUtils.unescapeHtml4(args[14]);
				}
			}
			// url pour le retour de bordereau d'une signatures par lot
			if (args.length>15){
				if(!args[15].equals("-")){
					urlRetourBordParLot = StringEscapeUtils.unescapeHtml4(args[15]);
				}
			}

			// url pour le retour de bdonnées d'une signatures par lot
			if (args.length>16){
				if (!args[16].equals("-")){
					urlRetourDataParLot = StringEscapeUtils.unescapeHtml4(args[16]);
				}
			}

			// Any non-empty certificate URL selects a certificate context. A marker only counts
			// after position 0, and a URL with none of the three markers falls back to ENROLEMENT.
			// For example "...?certificatAction=REVOCATION" gives REVOCATION.
			if (urlRetourCert.isEmpty()){
				typeContexte = enumTypeContexte.SIGNATURE;
			}
			else if (urlRetourCert.indexOf("certificatAction=ENROLEMENT_H3K") > 0){
				typeContexte = enumTypeContexte.ENROLEMENT_H3K;
			}
			else if (urlRetourCert.indexOf("certificatAction=RENOUVELLEMENT") > 0){
				typeContexte = enumTypeContexte.RENOUVELLEMENT;
			}
			else if (urlRetourCert.indexOf("certificatAction=REVOCATION") > 0){ 
				typeContexte = enumTypeContexte.REVOCATION;
			}
			else{
				typeContexte = enumTypeContexte.ENROLEMENT;
			}
			initialise = true;
		}
	}

	/**
	 * Counts the arguments from INDICE_DEB_DATA on: 17 arguments give 3, and 14 or fewer give 0.
	 */
	public int countDocumentData(){
		if(parametresInitiaux.length>INDICE_DEB_DATA){
			return parametresInitiaux.length - INDICE_DEB_DATA;
		}
		else{
			return 0;
		}
	}

	public String getDocumentData(int pIndice){
		
		//index du premier hash
		int indiceInitial = INDICE_DEB_DATA;
		
		// An index past the end yields an empty string rather than an exception.
		if((indiceInitial + pIndice) < parametresInitiaux.length){
			return parametresInitiaux[indiceInitial + pIndice];
		}
		else{
			return "";
		}
	}




	/**
	 * Resets the parsed values. The lists and context are null afterwards until Initialiser runs
	 * again.
	 */
	public void Clear(){
		listIdDepot = null;
		listPadding = null;
		typeContexte = null;
		urlRetourCert= "";
		urlRetourSign= "";
		urlGetBordereau = "";
		urlGetData = "";
		tokenAuthentification = "";
		langue = "";
		viewDataToSign = false;
		urlRetourSignParLot= "";
		urlRetourBordParLot = "";
		urlRetourDataParLot = "";
		initialise = false;
	}


	@Override
	public JnlpParameter clone() {
		// The copy is rebuilt by parsing the original arguments again, so initByDragAndDrop is not
		// carried over. An exception from Initialiser is ignored and the copy is returned as far
		// as it got.
		JnlpParameterPOST params = new JnlpParameterPOST();

		try {
			params.Initialiser(parametresInitiaux);
		} catch (JnlpParameterExeption e) {
		}
		return params;
	}

	/**
	 * Initialiser les padding 
	 */
	public void InitPadding(String pPadding) throws JnlpParameterExeption{
		// padding
		if ( pPadding == null ){
			throw new JnlpParameterExeption();
		}
		
		listPadding = new ArrayList<String>();


		// Each entry is checked by the base InitPadding, which sets this.padding, and that value
		// is collected. After the loop, padding holds the last entry, and "" yields a single
		// entry.
		List<String> tmpListPadding = Arrays.asList(pPadding.split(","));

		for(String padding : tmpListPadding){
			super.InitPadding(padding);
			listPadding.add(this.padding);
		}
	}


	public String getDataToSign() {
		return dataToSign;
	}

	public String getLangue() {
		return langue;
	}




	public boolean isViewDataToSign() {
		return viewDataToSign;
	}

	public List<String> getListIdDepot() {
		return listIdDepot;
	}

	public String getPadding() {
		return padding;
	}

	public List<String> getListPadding() {
		return listPadding;
	}

	public String getTokenAuthentification() {
		return tokenAuthentification;
	}

	public String getUrlRetourCert() {
		return urlRetourCert;
	}

	public String getUrlGetData() {
		return urlGetData;
	}

	public enumTypeContexte getTypeContexte() {
		return typeContexte;
	}

	/**
	 * Récupérer l'adresse de récupétaion du bordereau de signatures
	 * @return
	 */
	public String getUrlGetBordereau() {
		return urlGetBordereau;
	}

	/**
	 * Récupérer l'indication de validation automatique
	 * @return
	 */
	public boolean isValidationAutomatique() {
		return validationAutomatique;
	}

	/**
	 * Récupérer l'indicateur du mode drag and drop
	 * @return
	 */
	public boolean isModeDragAndDrop() {
		return modeDragAndDrop;
	}


	/**
	 * Récupérer l'indicateur du mode signature par lot
	 * @return
	 */
	public boolean isSignatureParLot() {
		return signatureParLot;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public boolean isInitByDragAndDrop() {
		return initByDragAndDrop;
	}

	public void setInitByDragAndDrop(boolean initByDragAndDrop) {
		this.initByDragAndDrop = initByDragAndDrop;
	}

	public boolean isModeAnnulation() {
		return modeAnnulation;
	}

	public void setModeAnnulation(boolean modeAnnulation) {
		this.modeAnnulation = modeAnnulation;
	}
	
}
