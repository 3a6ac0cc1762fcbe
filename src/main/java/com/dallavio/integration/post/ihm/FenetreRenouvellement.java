/*
 * Shows a centred dialog for choosing which signature certificate to renew, in one of two layouts
 * chosen by the constructor flag. The combo boxes are filled from the names of the context's
 * certificate lists, each behind a prompt entry, so a selected index i refers to list element i-1.
 * On validation the chosen certificates are written into the shared context, observers are
 * notified with RENOUVELLEMENT_VALIDER and the window is disposed; cancelling notifies
 * RENOUVELLEMENT_ANNULER instead. In the TS layout, picking the old certificate first removes it
 * from the enrolment list and unlocks the new-certificate list.
 */
package com.dallavio.integration.post.ihm;

import com.dallavio.certificat.loader.CertificatInfo;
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

public class FenetreRenouvellement extends FenetreBase implements ActionListener
{
    /**
     * Window sizes in pixels. The base constructor always receives FEN_TAILLEY, and
     * construitFenetre then enlarges the height to FEN_TAILLEYTS when it builds the TS layout with
     * its extra label and combo.
     */
    private static int FEN_TAILLEX  = 800;
    private static int FEN_TAILLEYTS  = 280;
    private static int FEN_TAILLEY  = 180;
    
    /**
     * Holds every child component by name. actionPerformed and the selection helpers look
     * components up here, so construitFenetre must build it before any event is handled.
     */
    private GroupComposants group = null;
    
    /**
     * Si renouvellement TS, le certificat à reomplacer peut etre
     * choisi dans la liste, et le nouveau certificat doit aussi etre selectionné dans l'autre liste
     * 
     * Si c'est un renouvellement non TS, un seul choix possible
     */
    private boolean renouvellementTS = false;
    
    public FenetreRenouvellement(ObservableContext pContext, boolean pRenouvellementTS) 
    {
        super(pContext, enumPositionFenetre.CENTRER,
              FEN_TAILLEX, FEN_TAILLEY, pContext.isToujoursAuPremierPlan());
        // The flag must be set before construitFenetre and initialiseListCertificats run, since
        // both use it to pick the layout and the combo names.
        renouvellementTS = pRenouvellementTS;
        construitFenetre();
        // Filling comes after building because the combo boxes are fetched from group by name.
        initialiseListCertificats();
    }


    public void construitFenetre()
    {
    	if (renouvellementTS)
    		setSize(FEN_TAILLEX, FEN_TAILLEYTS);
    	else
    		setSize(FEN_TAILLEX, FEN_TAILLEY);

        group = new GroupComposants(this, "groupTest");
        
        // The component names chosen here ("listBoxAncien", "listBoxNouveau" or "listBoxCert") are
        // the keys used by every later lookup, so renaming one means updating each lookup in this
        // class.
        if (renouvellementTS)
        {
        	//Liste des certificats déjà en place, on peut choisir celui que l'on va renouveller
            Composant labelAncien = ComposantBuilder.creerLabel("label1", ResourceMsg.getString("fenrenouv.libelle.certificatARenouveler"));
            labelAncien.setAncrageGauche(10, 200);
            group.ajouterComposant(labelAncien);
            group.ajouterLigne();
            
            Composant listBoxAncien = ComposantBuilder.creerComboBox("listBoxAncien");
            listBoxAncien.setAncrageGaucheDroite(10,10);
            group.ajouterComposant(listBoxAncien);
            group.ajouterLigne(20);

            //Liste des certificats disponibles pour le nouveau TS
            Composant labelNouveau = ComposantBuilder.creerLabel("labelNouveau", ResourceMsg.getString("fenrenouv.libelle.certificatNouveau"));
            labelNouveau.setAncrageGauche(10, 200);
            group.ajouterComposant(labelNouveau);
            group.ajouterLigne();
            
            Composant listBoxNouveau = ComposantBuilder.creerComboBox("listBoxNouveau");
            listBoxNouveau.setAncrageGaucheDroite(10,10);
            group.ajouterComposant(listBoxNouveau);
            group.ajouterLigne(40);
            
            // The new-certificate list stays disabled until an old certificate is chosen, so no
            // replacement can be picked before the old one has been taken out of the candidates.
            group.getComponent("listBoxNouveau").setEnabled(false);
        }
        else
        {
        	//Liste des certificats disponibles
            Composant labelCert = ComposantBuilder.creerLabel("label1", ResourceMsg.getString("fenrenouv.libelle.certificatSignature"));
            labelCert.setAncrageGauche(10, 200);
            group.ajouterComposant(labelCert);
            group.ajouterLigne();
            
            Composant listBoxCert = ComposantBuilder.creerComboBox("listBoxCert");
            listBoxCert.setAncrageGaucheDroite(10,10);
            group.ajouterComposant(listBoxCert);
            group.ajouterLigne(20);
        }
        
        Composant btAnnuler = ComposantBuilder.creerBouton("btAnnuler", ResourceMsg.getString("fensign.bouton.annuler"));
        btAnnuler.setAncrageGauche(200, 120);
        group.ajouterComposant(btAnnuler);

        Composant btValider = ComposantBuilder.creerBouton("btValider", ResourceMsg.getString("fensign.bouton.valider"));
        btValider.setAncrageDroite(200, 120);
        group.ajouterComposant(btValider);
        // redraw is called once, after all components are added, to lay out the rows declared
        // above.
        group.redraw();
        
    }

    
    private void initialiseListCertificats()
    {
        if (renouvellementTS)
        {
	    	//Liste des certificats en place
	    	List<String> listNomCertificatsAncien = ServiceCertificats.getListNomCertificat
	                                            (context.getListCertificatsSignatures());
	        // In TS mode both combos use the same prompt text as entry 0.
	        ComposantInit.initComboBox(group.getComposant("listBoxAncien"), listNomCertificatsAncien,
	                                   ResourceMsg.getString("fenrenouv.choix.certificat"));
	
	        //Liste des certificats AEnroler
	        List<String> listNomCertificatsNouveau = ServiceCertificats.getListNomCertificat
	                                                 (context.getListCertificatsAEnroler());
	        // This first filling still holds every enrolable certificate; it is rebuilt when an
	        // old certificate is selected.
	        ComposantInit.initComboBox(group.getComposant("listBoxNouveau"), listNomCertificatsNouveau,
	                                   ResourceMsg.getString("fenrenouv.choix.certificat"));
        }
        else
        {
	    	//Liste des certificats en place
	    	List<String> listNomCertificats = ServiceCertificats.getListNomCertificat
	                                          (context.getListCertificatsSignatures());
	
	        ComposantInit.initComboBox(group.getComposant("listBoxCert"), listNomCertificats,
	                ResourceMsg.getString("fenrenouv.choix.certificat"));
        }
    }

    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        if (e.getSource() == group.getComponent("btValider"))
        {
            if (renouvellementTS)
            {
                // The information message is shown before the selection is checked, so it also
                // appears when actionRenouvelerTS then reports a missing choice.
                ShowInfo("fenrenouv.info.renouvellement"); 
                actionRenouvelerTS();
            }
            else
            {
                actionRenouvelerNonTS();
            }
        }
        else if (e.getSource() == group.getComponent("btAnnuler"))
        {
            //sinon on se contente de fermer la fenêtre
            context.notifierObservateurs(ObservableContext.enumTypeNotification.RENOUVELLEMENT_ANNULER);
            dispose();
        }
        else if (e.getSource() == group.getComponent("listBoxAncien"))
        {
        	//passage sur un certificat dans la comboBox
            if (renouvellementTS)
        	{
                //Trouve le certificat et l'enleve de la liste de ceux qu'on peut enroler
                int indiceSelAncien = group.getComposantComboBox("listBoxAncien").getSelectedIndex();
                // Index 0 (the prompt) or -1 (no selection) leaves both lists unchanged. Example:
                // selecting the third entry gives index 2, so element 1 of the signature list is
                // taken as the old certificate.
                if (indiceSelAncien > 0)
                {
                	//Le 0 correspond à "choisir"
                    CertificatInfo certAncien = context.getListCertificatsSignatures().get(indiceSelAncien -1);
                    // The rebuilt names below are read again from getListCertificatsAEnroler, the
                    // same list actionRenouvelerTS later indexes, so positions in listBoxNouveau
                    // stay aligned with it.
                    ServiceCertificats.retirerCertificat(context.getListCertificatsAEnroler(),certAncien);
                	//Maj de la liste des certificats disponibles à enroler
            		List<String> listNomCertificatsNouveau = ServiceCertificats.getListNomCertificat
            														 (context.getListCertificatsAEnroler());
            	    ComposantInit.initComboBox(group.getComposant("listBoxNouveau"), listNomCertificatsNouveau,
            	    		                   ResourceMsg.getString("fenrenouv.choix.certificat"));
            	    group.getComponent("listBoxNouveau").setEnabled(true);
                }
        	}
        }
    }

    
    private void actionRenouvelerNonTS()
    {
        //Selection du certificat dans la table
        int indiceSel = group.getComposantComboBox("listBoxCert").getSelectedIndex();
        log.debug("Indice du certificat ancien selectionné : " + indiceSel);

        // Only a real certificate entry (index 1 or more) is accepted; index 1 maps to element 0
        // of the signature list.
        if (indiceSel > 0)
        {
            //Mise à jour du certificat dans le contexte, et fermeture de la fenêtre
            context.setCertificatSignature(context.getListCertificatsSignatures().get(indiceSel-1));
            context.notifierObservateurs(ObservableContext.enumTypeNotification.RENOUVELLEMENT_VALIDER);
            dispose();
        }
        else
        {
            ShowErreur("fenrenouv.erreur.choixcertificat");
        }
    }
    
    
    private void actionRenouvelerTS()
    {
        //Selection du certificat dans la table
        int indiceSelAncien = group.getComposantComboBox("listBoxAncien").getSelectedIndex();
        log.debug("Indice du certificat ancien selectionné : " + indiceSelAncien);
        int indiceSelNouveau = group.getComposantComboBox("listBoxNouveau").getSelectedIndex();
        log.debug("Indice du certificat nouveau selectionné : " + indiceSelNouveau);

        // Both choices are required. If either combo is still on its prompt entry, nothing is
        // written to the context and the window stays open.
        if ((indiceSelAncien > 0) && (indiceSelNouveau > 0))
        {
            //Mise à jour du certificat AEnroler dans le contexte, et fermeture de la fenêtre
            context.setCertificatAEnroler(context.getListCertificatsAEnroler().get(indiceSelNouveau-1));
            context.setCertificatSignature(context.getListCertificatsSignatures().get(indiceSelAncien-1));
            
            context.notifierObservateurs(ObservableContext.enumTypeNotification.RENOUVELLEMENT_VALIDER);
            dispose();
        }
        else
        {
            ShowErreur("fenrenouv.erreur.choixcertificat");
        }
    }
    
    
}
