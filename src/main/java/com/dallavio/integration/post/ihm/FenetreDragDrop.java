/*
 * Runs the main drop window, which swaps between three stacked panels: a drop zone, a download
 * spinner with a progress label, and a "signature OK" image. A configuration button sits beneath
 * them. Dropping something onto the zone stores the drop message in the shared context and
 * notifies DRAGDROP_DRAG. The button notifies CONFIG, and closing the window ends the process.
 * Callers switch panels through the afficher methods: showing one panel hides the other two, while
 * hiding a panel leaves the others as they are.
 */
package com.dallavio.integration.post.ihm;

import com.dallavio.composant.Composant;
import com.dallavio.composant.ComposantBuilder;
import com.dallavio.composant.FenetreBase;
import com.dallavio.composant.GroupComposants;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.app.PositionFenetre;
import com.dallavio.signature.integration.ihm.IDropEvent;
import com.dallavio.signature.integration.ihm.JLabelDrag;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;

public class FenetreDragDrop extends FenetreBase implements  ActionListener, IDropEvent {

	private static int tailleX = 500;
	private static int tailleY = 250;
	/**
	 * The groups are created in field initialisers, which run after the superclass constructor and
	 * before construitFenetre uses them.
	 */
	private GroupComposants group = new GroupComposants(this,"group");
	private GroupComposants groupSpinner = new GroupComposants(this,"groupSpinner");
	private GroupComposants groupDragDrop = new GroupComposants(this,"groupDragDrop");
	private GroupComposants groupSignatureOk = new GroupComposants(this,"groupSignatureOk");
	
	public FenetreDragDrop(ObservableContext pContext) {
		super(pContext,enumPositionFenetre.CENTRER, tailleX, tailleY,pContext.isToujoursAuPremierPlan());
		construitFenetre();
	}
	
public FenetreDragDrop(ObservableContext pContext,PositionFenetre pPositionFenetre) {
		super(pContext,pPositionFenetre, tailleX, tailleY,pContext.isToujoursAuPremierPlan());
		construitFenetre();
	}
	
	public void construitFenetre() {
		this.setSize(tailleX, tailleY);
		
		
		construitGroupSpinner();
		construitGroupDragDrop();
		construitGroupSignatureOK();
		
		// The button image is loaded from the classpath resource config.png.
		Composant btConfig = ComposantBuilder.creerBoutonImage("btConfig",new ImageIcon(getClass().getClassLoader().getResource("config.png")));
		btConfig.setTailleX(30);
		btConfig.setTailleY(30);
		btConfig.setAncrageDroite(10, 30);
		group.ajouterLigne(175);
		group.ajouterComposant(btConfig);
	
		group.redraw();
		 
		// Only the spinner is hidden here. The drop zone and OK panels keep whatever visibility
		// they already had.
		afficherSpinner(false);
	}
	
	private void construitGroupSignatureOK() {
		groupSignatureOk.ajouterLigne(20);

		Composant imgOk = ComposantBuilder.creerImage("imgOk",getClass().getClassLoader().getResource("DropSignatureOk.png"));
		imgOk.setAncrageGauche(100, 300);
		imgOk.setTailleY(160);
		groupSignatureOk.ajouterComposant(imgOk);
		groupSignatureOk.ajouterLigne();
		
		groupSignatureOk.redraw();
	}
	
	
	
	private void construitGroupSpinner() {
		groupSpinner.ajouterLigne(20);
		
		Composant img = ComposantBuilder.creerImage("imgWait",getClass().getClassLoader().getResource("spinner.gif"));
		img.setAncrageGauche(100, 300);
		img.setTailleY(160);
		groupSpinner.ajouterComposant(img);
		groupSpinner.ajouterLigne();
		Composant label = ComposantBuilder.creerLabel("label1", "Telechargement en cours...");
		label.setAncrageGauche(100, 300);
		groupSpinner.ajouterComposant(label);
		groupSpinner.ajouterLigne();
		
		groupSpinner.redraw();
	}
	
	/**
	 * Fills the placeholders of the localised label: {0} becomes the current file counter, {1} the
	 * number of files and {2} the size of the file in progress divided by 1024 with integer
	 * division, so 5000 gives 4.
	 */
	public void modifierTextSpinner() {
		String text ="";
		text = ResourceMsg.getString("fendragdrop.telechargement.libelle");
		  text = text.replace("{0}",Integer.toString(context.getTelechargerCompteurFichier()));
		  text = text.replace("{1}",Integer.toString(context.getTelechargerNbrFichier()));
		  text = text.replace("{2}",Integer.toString(context.getTelechargerTailleFichierEnCours()/1024));
		
		groupSpinner.getComposantText("label1").setText(text);
    }
	
	private void construitGroupDragDrop() {
		groupDragDrop.ajouterLigne(20);
		
		
		Composant dragDrop = ComposantBuilder.creerDragDrop("dragDropImg",getClass().getClassLoader().getResource("DropSignatureActif.png"),false,true);
				
		JLabelDrag drag = (JLabelDrag) dragDrop.getComponent();
		// InitOnDropEvent(this) routes drops on this label to OnDropEvent below.
		drag.InitDragAndDrop("");
		drag.InitOnDropEvent(this);
		
		
		dragDrop.setAncrageGauche(100, 300);
		dragDrop.setTailleY(160);
		groupDragDrop.ajouterComposant(dragDrop);
		groupDragDrop.ajouterLigne();
		groupDragDrop.redraw();
		}
	
	
	/**
	 * Showing the drop zone hides the spinner and OK panels, while passing false hides only the
	 * drop zone.
	 */
	public void afficherDragDrop(boolean pAff) {
		  if (pAff) {
			  groupSpinner.setVisible(false);
			  groupSignatureOk.setVisible(false);
		  }
		  groupDragDrop.setVisible(pAff);
    }
	
	public void afficherSpinner(boolean pAff) {
		log.debug("afficherSpinner()" + pAff);
		 if (pAff) {
			  groupDragDrop.setVisible(false);
			  groupSignatureOk.setVisible(false);
		  }
		groupSpinner.setVisible(pAff);
    }
	
	public void afficherSignatureOk(boolean pAff) {
		log.debug("afficherSignatureOk()" + pAff);
		 if (pAff) {
			  groupDragDrop.setVisible(false);
			  groupSpinner.setVisible(false);
		  }
		groupSignatureOk.setVisible(pAff);
    }
	
	

	@Override
	public void actionPerformed(ActionEvent e) {
			if (e.getSource() == group.getComponent("btConfig")) {
				
				context.notifierObservateurs(ObservableContext.enumTypeNotification.CONFIG);
			} 
	 }
	
	/**
	 * Fermer l'application sur l'évènement WINDOW_CLOSING
	 */
	@Override
	protected void processWindowEvent(WindowEvent we) {
        // Closing the window terminates the whole JVM with exit status 128.
        if (WindowEvent.WINDOW_CLOSING == we.getID()) {
          System.exit(128);
        }
      }

	@Override
	public void OnDropEvent(String pMessage) {
		log.debug(pMessage);
		// The message is stored before observers are notified, so they can read it from the
		// context through the DRAGDROP_DRAG notification.
		context.setDragValue(pMessage);
		context.notifierObservateurs(ObservableContext.enumTypeNotification.DRAGDROP_DRAG);
		
		
	}
	
}
