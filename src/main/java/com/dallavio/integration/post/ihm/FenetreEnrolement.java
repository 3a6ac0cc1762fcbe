/*
 * Lets the user pick one certificate to enrol from the list held by the shared context. On
 * validation it stores that certificate in the context, notifies ENROLEMENT_VALIDER and closes.
 * The combo box is filled after the window is built, and its first entry is a prompt rather than a
 * certificate. Choosing nothing shows an error and keeps the dialog open. Cancelling notifies
 * ENROLEMENT_ANNULER and closes.
 */
package com.dallavio.integration.post.ihm;

import com.dallavio.composant.Composant;
import com.dallavio.composant.ComposantBuilder;
import com.dallavio.composant.ComposantInit;
import com.dallavio.composant.FenetreBase;
import com.dallavio.composant.GroupComposants;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.rest.services.ServiceCertificats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class FenetreEnrolement extends FenetreBase implements  ActionListener {
	
	private static int FEN_TAILLEX = 800;
	private static int FEN_TAILLEY = 200;
	private GroupComposants group = null;
	
	public FenetreEnrolement(ObservableContext pContext) {
		super(pContext,enumPositionFenetre.CENTRER, FEN_TAILLEX, FEN_TAILLEY,pContext.isToujoursAuPremierPlan());
		construitFenetre();
		initialiseListCertificats();
	}
	
	public void construitFenetre() {
		this.setSize(FEN_TAILLEX, FEN_TAILLEY);
		group = new GroupComposants(this,"groupTest");
		
		Composant label = ComposantBuilder.creerLabel("label1", ResourceMsg.getString("fenenrol.libelle.certificat"));
		label.setAncrageGauche(10, 200);
		group.ajouterComposant(label);
		
		group.ajouterLigne();
		// Combo 
		Composant  listBox = ComposantBuilder.creerComboBox("listCertificat");
		listBox.setAncrageGaucheDroite(10, 10);
		group.ajouterComposant(listBox);
		
		group.ajouterLigne(40);
		
		// Bouton "Annuler"
		Composant btAnnuler = ComposantBuilder.creerBouton("btAnnuler",ResourceMsg.getString("fensign.bouton.annuler"));
		btAnnuler.setAncrageGauche(200, 120);
		group.ajouterComposant(btAnnuler);
		
		// Bouton valider
		Composant btValider = ComposantBuilder.creerBouton("btValider",ResourceMsg.getString("fensign.bouton.valider"));
		btValider.setAncrageDroite(200, 120);
		group.ajouterComposant(btValider);
		
		group.redraw();
	}
	
	private void initialiseListCertificats() {
		// The index mapping in actionPerformed relies on these names following the order of
		// getListCertificatsAEnroler, with the prompt added at position 0.
		List<String> listNomCertificats = ServiceCertificats.getListNomCertificat(context.getListCertificatsAEnroler());
		ComposantInit.initComboBox(group.getComposant("listCertificat"), listNomCertificats, ResourceMsg.getString("fenenrol.choix.certificat"));
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Bouton valider
		if (e.getSource() == group.getComponent("btValider")) {
			int indiceSel = group.getComposantComboBox("listCertificat").getSelectedIndex();
			
			log.debug("Indice du certificat selectionné : " + indiceSel);
			
			// Index 0 (the prompt) and -1 (no selection) both lead to the error. Picking the third
			// combo entry, index 2, enrols list element 1.
			if ( indiceSel > 0 ) {
				// On recherche l'indice dans la liste. 
				context.setCertificatAEnroler(context.getListCertificatsAEnroler().get(indiceSel-1));  // car en position 0  : Choisir le certificat :
				context.notifierObservateurs(ObservableContext.enumTypeNotification.ENROLEMENT_VALIDER);
				dispose();
			} else {
				ShowErreur( "fenenrol.erreur.choixcertificat");
			}
		} else 
		// Bouton Annuler
		if (e.getSource() == group.getComponent("btAnnuler")) {
			// Unlike the configuration dialog, cancelling here still notifies the context, with
			// ENROLEMENT_ANNULER.
			context.notifierObservateurs(ObservableContext.enumTypeNotification.ENROLEMENT_ANNULER);
			dispose();
		} 
	}
	
}
