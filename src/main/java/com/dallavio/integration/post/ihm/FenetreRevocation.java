/*
 * Shows a centred dialog listing the certificates to enrol, from which one is chosen for
 * revocation. The combo box is filled with the names from the context's enrolment list behind a
 * prompt entry, so a selected index i maps to list element i-1. Validating with a real choice
 * stores that certificate as the context's certificate to enrol, notifies observers with
 * REVOCATION_VALIDER and disposes the window. Cancelling notifies REVOCATION_ANNULER and closes
 * it.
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

public class FenetreRevocation extends FenetreBase implements ActionListener
{
    private static int FEN_TAILLEX  = 800;
    private static int FEN_TAILLEY  = 200;
    
    private GroupComposants group = null;
    
    public FenetreRevocation(ObservableContext pContext) 
    {
        super(pContext, enumPositionFenetre.CENTRER,
              FEN_TAILLEX, FEN_TAILLEY, pContext.isToujoursAuPremierPlan());
        // Building must come before filling, since the combo is looked up in group by the name
        // "listCertificat".
        construitFenetre();
        initialiseListCertificats();
    }

    
    public void construitFenetre()
    {
        // Applies the same size already passed to the base constructor, before any component is
        // added.
        setSize(FEN_TAILLEX, FEN_TAILLEY);
        group = new GroupComposants(this, "groupTest");
        
        //Liste des certificats AEnroler
        Composant label = ComposantBuilder.creerLabel("label1", ResourceMsg.getString("fenrevoc.libelle.certificat"));
        label.setAncrageGauche(10, 200);
        group.ajouterComposant(label);
        group.ajouterLigne();
        
        Composant listBox = ComposantBuilder.creerComboBox("listCertificat");
        listBox.setAncrageGaucheDroite(10,10);
        group.ajouterComposant(listBox);
        group.ajouterLigne(40);

        Composant btAnnuler = ComposantBuilder.creerBouton("btAnnuler", ResourceMsg.getString("fensign.bouton.annuler"));
        btAnnuler.setAncrageGauche(200, 120);
        group.ajouterComposant(btAnnuler);

        Composant btValider = ComposantBuilder.creerBouton("btValider", ResourceMsg.getString("fensign.bouton.valider"));
        btValider.setAncrageDroite(200, 120);
        group.ajouterComposant(btValider);
        group.redraw();
    }

    private void initialiseListCertificats()
    {
        //Liste des certificats AEnroler
        List<String> listNomCertificats = ServiceCertificats.getListNomCertificat
                                          (context.getListCertificatsAEnroler());
        ComposantInit.initComboBox(group.getComposant("listCertificat"), listNomCertificats,
                ResourceMsg.getString("fenrevoc.choix.certificat"));
    }

    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        if (e.getSource() == group.getComponent("btValider"))
        {
            //Selection du certificat dans la table
            int indiceSel = group.getComposantComboBox("listCertificat").getSelectedIndex();
            log.debug("Indice du certificat selectionné : " + indiceSel);

            // Index 0 is the prompt and -1 means nothing is selected; both show an error and keep
            // the window open. Example: index 3 selects element 2 of the enrolment list.
            if (indiceSel > 0)
            {
                //Mise à jour du certificat AEnroler dans le contexte, et fermeture de la fenêtre
                context.setCertificatAEnroler(context.getListCertificatsAEnroler().get(indiceSel-1));
                // The certificate is set before notifying, so observers read the new value from
                // the context.
                context.notifierObservateurs(ObservableContext.enumTypeNotification.REVOCATION_VALIDER);
                dispose();
            }
            else
            {
                ShowErreur("fenrevoc.erreur.choixcertificat");
            }
        }
        else if (e.getSource() == group.getComponent("btAnnuler"))
        {
            //sinon on se contente de fermer la fenêtre
            context.notifierObservateurs(ObservableContext.enumTypeNotification.REVOCATION_ANNULER);
            dispose();
        }
    }

}
