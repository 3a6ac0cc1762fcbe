/*
 * Holds the state shared between the connector's screens and controllers: the auto-validation and
 * display flags, download progress counters, a dragged value, the deposits to sign, candidate
 * certificates, the chosen certificates and the provider configuration. It extends
 * java.util.Observable, so observers are told of a change only through notifierObservateurs, which
 * passes one enumTypeNotification value as the event argument. The plain setters store values
 * without marking or notifying, so callers set the fields first and then notify. clear resets the
 * context between operations without sending any notification.
 */
package com.dallavio.integration.post.app;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.certificat.loader.ConfigProvider;
import com.dallavio.integration.post.controller.DepotASigner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ObservableContext extends Observable {


	/**
	 * Each constant is passed as the arg of Observer.update, so an observer can branch on which
	 * event fired.
	 */
	public static enum enumTypeNotification{
		CONFIG,
		CONFIG_VALIDER,
		DRAGDROP_DRAG,
		DRAGDROP_DROP,
		TELECHARGER_COMPTEUR,
		TELECHARGER_TAILLE, 
		SIGNATURE_SIGNER,
		SIGNATURE_ANNULER,
		ENROLEMENT_VALIDER,
		ENROLEMENT_ANNULER,
		RENOUVELLEMENT_VALIDER,
		RENOUVELLEMENT_ANNULER,
		REVOCATION_VALIDER,
		REVOCATION_ANNULER
	}

	private boolean validationAutomatique = false;
	private boolean toujoursAuPremierPlan = false;
	private boolean afficherBordereau = false;
	
	// Nombre total de fichier pour le téléchargement
	private int telechargerNbrFichier = 0;
	// Numéro du fihier en cours de traitement pour le téléchargement
	private int telechargerCompteurFichier = 0;
	
	// Taille du fichier (pourcentage) en cours de traitement pour le téléchargement
	private int telechargerTailleFichierEnCours = 0;
	
	// Taille du fichier en cours de traitement pour le téléchargement
	private int telechargerTailleFichier = 0;

	// Valeur à déposer
	private String dragValue = "";
	
	// liste des dépôts que le certificat peut signer 
	private List<DepotASigner> listDepotsASigner = new ArrayList<DepotASigner>();

	// liste des certificats pour laquelle la signature  est possible
	private List<CertificatInfo> listCertificatsSignatures;

	// liste des certificats à enrôler
	private List<CertificatInfo> listCertificatsAEnroler;


	// Certificat pour lequel s'effecue la signature
	private CertificatInfo certificatSignature = null;

	private CertificatInfo certificatAEnroler = null;

	// provider support du certificat 
	private ConfigProvider configProvider;


	/**
	 * setChanged must come first because Observable.notifyObservers does nothing unless the
	 * changed flag is set. The flag is reset once observers have been called.
	 */
	public void notifierObservateurs(enumTypeNotification pType){
		setChanged();
		notifyObservers(pType);
	}

	/**
	 * toujoursAuPremierPlan and afficherBordereau are not reset, so those preferences survive a
	 * clear.
	 */
	public void clear(){
		validationAutomatique = false;
		
		telechargerNbrFichier = 0;
		telechargerCompteurFichier = 0;
			// Taille du fichier en cours de traitement pour le téléchargement
		telechargerTailleFichierEnCours = 0;
	
		// Taille du fichier en cours de traitement pour le téléchargement
		telechargerTailleFichier = 0;

		// Valeur à déposer
		dragValue = "";

		// The deposit list is emptied in place and keeps its reference, so a list handed in
		// through setListDepotsASigner is emptied for its owner too. If null was set, it stays
		// null.
		if(listDepotsASigner != null){
			listDepotsASigner.clear();
		}

		// The certificate lists are emptied and then dropped, so their getters return null after
		// clear until a setter is called again.
		if(listCertificatsSignatures != null){
			listCertificatsSignatures.clear();
			listCertificatsSignatures = null;
		}
		if(listCertificatsAEnroler != null){
			listCertificatsAEnroler.clear();
			listCertificatsAEnroler = null;
		}

		certificatSignature = null;
		certificatAEnroler = null;
		
		// A new ConfigProvider replaces the old one, so after clear getConfigProvider never
		// returns null. Before the first clear it returns null unless the setter was used.
		configProvider = new ConfigProvider();	
	}

	/**
	 * The changed flag is set here but observers are not called. They see the new value only when
	 * notifierObservateurs runs next.
	 */
	public void setDragValue(String pDragValue) {
		setChanged();
		dragValue = pDragValue;
	}

	public String getDragValue() {
		return dragValue;
	}

	/**
	 * The caller's list is stored as is, without a copy, so later changes on either side are
	 * shared.
	 */
	public void setListDepotsASigner(List<DepotASigner> pListDepotsASigner) {
		listDepotsASigner = pListDepotsASigner;
	}

	public List<DepotASigner> getListDepotsASigner() {
		return listDepotsASigner;
	}

	public int getTelechargerNbrFichier() {
		return telechargerNbrFichier;
	}

	public void setTelechargerNbrFichier(int telechargerNbrFichier) {
		this.telechargerNbrFichier = telechargerNbrFichier;
	}

	public int getTelechargerTailleFichierEnCours() {
		return telechargerTailleFichierEnCours;
	}

	public void setTelechargerTailleFichierEnCours(
			int telechargerTailleFichierEnCours) {
		this.telechargerTailleFichierEnCours = telechargerTailleFichierEnCours;
	}

	public int getTelechargerTailleFichier() {
		return telechargerTailleFichier;
	}

	public void setTelechargerTailleFichier(int telechargerTailleFichier) {
		this.telechargerTailleFichier = telechargerTailleFichier;
	}

	public int getTelechargerCompteurFichier() {
		return telechargerCompteurFichier;
	}

	public void setTelechargerCompteurFichier(int telechargerCompteurFichier) {
		this.telechargerCompteurFichier = telechargerCompteurFichier;
	}

	public List<CertificatInfo> getListCertificatsSignatures() {
		return listCertificatsSignatures;
	}

	public void setListCertificatsSignatures(List<CertificatInfo> listCertificatsSignatures) {
		this.listCertificatsSignatures = listCertificatsSignatures;
	}

	public List<CertificatInfo> getListCertificatsAEnroler() {
		return listCertificatsAEnroler;
	}

	public void setListCertificatsAEnroler(List<CertificatInfo> listCertificatsAEnroler) {
		this.listCertificatsAEnroler = listCertificatsAEnroler;
	}

	public CertificatInfo getCertificatSignature() {
		return certificatSignature;
	}

	public void setCertificatSignature(CertificatInfo certificatSignature) {
		this.certificatSignature = certificatSignature;
	}

	public CertificatInfo getCertificatAEnroler() {
		return certificatAEnroler;
	}

	public void setCertificatAEnroler(CertificatInfo certificatAEnroler) {
		this.certificatAEnroler = certificatAEnroler;
	}

	public boolean isValidationAutomatique() {
		return validationAutomatique;
	}

	public void setValidationAutomatique(boolean validationAutomatique) {
		this.validationAutomatique = validationAutomatique;
	}

	public boolean isToujoursAuPremierPlan() {
		return toujoursAuPremierPlan;
	}

	public void setToujoursAuPremierPlan(boolean toujoursAuPremierPlan) {
		this.toujoursAuPremierPlan = toujoursAuPremierPlan;
	}

	public boolean isAfficherBordereau() {
		return afficherBordereau;
	}

	public void setAfficherBordereau(boolean afficherBordereau) {
		this.afficherBordereau = afficherBordereau;
	}

	public ConfigProvider getConfigProvider() {
		return configProvider;
	}

	public void setConfigProvider(ConfigProvider configProvider) {
		this.configProvider = configProvider;
	}

}
