/*
 * Shows a signature window where the user pages through the documents queued for signing in the
 * shared context, views each one's slip in an HTML panel when that option is on, picks a
 * certificate, and then signs or cancels. The constructor builds the layout, fills the certificate
 * combo box and displays the first document. Button and combo events then go through
 * actionPerformed to navigation, signing, certificate refresh or configuration. Signing,
 * cancelling and configuration are reported to observers through context notifications, not
 * returned. With more than one document, validation stays disabled until the last document has
 * been shown and its slip loaded.
 */
package com.dallavio.integration.post.ihm;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.composant.Composant;
import com.dallavio.composant.ComposantBuilder;
import com.dallavio.composant.ComposantInit;
import com.dallavio.composant.FenetreBase;
import com.dallavio.composant.GroupComposants;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.controller.DepotASigner;
import com.dallavio.integration.post.rest.services.ServiceCertificats;
import com.dallavio.signature.integration.parameter.JnlpParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

import org.xhtmlrenderer.simple.XHTMLPanel;

/**
 * Fenetre de signature.
 *
 */
public class FenetreSignature extends FenetreBase implements ActionListener {

	/**
	 * Default window size, also passed to the base constructor; height is reduced to 210 when no
	 * slip is shown.
	 */
	private static int FEN_TAILLEX = 900;
	private static int FEN_TAILLEY = 550;
	private GroupComposants group = null;
	private GroupComposants groupSignEnCours = null;
	/**
	 * Created on the first signing and reused for later ones.
	 */
	ScheduledExecutorService executorServiceWait = null;

	private int numDocumentActuel = 0;
	private int nbrDocument = 0;
	/**
	 * Only ever set to true, so going back to an earlier document after reaching the last does not
	 * disable validation again.
	 */
	private boolean toutLesDocumentsVu = false;

	/**
	 * Constructeur.
	 *
	 * @param pContext :
	 *            Context avec les paramètres de la signature.
	 */
	public FenetreSignature(ObservableContext pContext) {
		super(pContext, FenetreBase.enumPositionFenetre.CENTRER, FEN_TAILLEX, FEN_TAILLEY,
				pContext.isToujoursAuPremierPlan());

		numDocumentActuel = 0;
		// Read once here; later changes to the context list are not reflected in navigation.
		nbrDocument = pContext.getListDepotsASigner().size();

		// Order matters: the two following calls look up components by name that construitFenetre
		// creates, and construitFenetre itself reads nbrDocument.
		construitFenetre();
		initialiseListCertificats();
		afficherDocumentActuel();
	}

	/**
	 * Création de tout les composants de la fenêtres.<br>
	 */
	public void construitFenetre() {
		setSize(FEN_TAILLEX, FEN_TAILLEY);

		group = new GroupComposants(this, "groupTest");
		groupSignEnCours = new GroupComposants(this, "groupSignEnCours");


		// Affichage du bordereau en representation dans la fenètre
		if (context.isAfficherBordereau()) {
			final Composant html = ComposantBuilder.creerWebView("html");
			html.setAncrageGaucheDroite(10, 10);
			html.setTailleY(300);
			group.ajouterComposant(html);
			group.ajouterLigne(5);
		}
		else {
			// Without the slip panel the window shrinks and the negative line offset pulls the
			// navigation row up into the freed space.
			setSize(getTailleX(), 210);
			group.ajouterLigne(-30);
		}

		// Affichage des boutons de selection du document
		final Composant labelNumDoc = ComposantBuilder.creerLabel("labelNumDoc",
				"Document x sur y");
		final Composant btSuivant = ComposantBuilder.creerBouton("btSuivant",
				">");
		final Composant btPrecedent = ComposantBuilder.creerBouton(
				"btPrecedent", "<");
		labelNumDoc.setAncrageDroite(200, 140);
		labelNumDoc.setTailleY(25);
		btPrecedent.setAncrageDroite(90, 70);
		btPrecedent.setTailleY(20);
		btSuivant.setAncrageDroite(10, 70);
		btSuivant.setTailleY(20);
		group.ajouterComposant(labelNumDoc);
		group.ajouterComposant(btPrecedent);
		group.ajouterComposant(btSuivant);
		group.ajouterLigne(30);

		// Choix du certificats de signature
		final Composant label = ComposantBuilder.creerLabel("label1", ResourceMsg.getString("fensign.libelle.certificat"));
		label.setAncrageGauche(10, 200);
		group.ajouterComposant(label);
		group.ajouterLigne();

		final Composant listBox = ComposantBuilder.creerComboBox("listCertificat");

		List<String> contenuList = new ArrayList<>();
		// Starts empty; initialiseListCertificats fills it after construction and again after each
		// refresh.
		ComposantInit.initComboBox(listBox, contenuList, null);
		listBox.setAncrageGaucheDroite(10, 50);
		group.ajouterComposant(listBox);

		final Composant btMaj = ComposantBuilder.creerBoutonImage(
				"btMaj",
				new ImageIcon(getClass().getClassLoader().getResource("maj.png")));
		btMaj.setAncrageDroite(10, 30);
		group.ajouterComposant(btMaj);
		group.ajouterLigne(40);

		// Affichage des boutons
		if (!context.isValidationAutomatique()) {
			final Composant btAnnuler = ComposantBuilder.creerBouton("btAnnuler",
					ResourceMsg.getString("fensign.bouton.annuler"));
			btAnnuler.setAncrageGauche(250, 120);
			group.ajouterComposant(btAnnuler);

			final Composant btValider = ComposantBuilder.creerBouton("btValider",
					ResourceMsg.getString("fensign.bouton.valider"));
			btValider.setAncrageDroite(250, 120);
			group.ajouterComposant(btValider);
		}
		else {
			final Composant btAnnuler = ComposantBuilder.creerBouton("btAnnuler",
					ResourceMsg.getString("fensign.bouton.annuler"));
			btAnnuler.setAncrageGaucheDroite(300, 300);
			group.ajouterComposant(btAnnuler);

			// In automatic mode no validate button is shown, but a component named btValider is
			// still added so the name lookups elsewhere keep working.
			final Composant btValider = ComposantBuilder.creerComponent("btValider");
			group.ajouterComposant(btValider);
		}

		// Several documents must all be viewed first; in automatic mode the combo is locked too,
		// because choosing a certificate signs at once.
		if (nbrDocument > 1) {
			group.getComponent("btValider").setEnabled(false);
			if(context.isValidationAutomatique()) {
				group.getComponent("listCertificat").setEnabled(false);
			}
		}

		final Composant btConfig = ComposantBuilder
				.creerBoutonImage(
						"btConfig",
						new ImageIcon(getClass().getClassLoader().getResource("config.png")));
		btConfig.setTailleX(30);
		btConfig.setTailleY(30);
		btConfig.setAncrageDroite(10, 30);
		group.ajouterLigne(-15);
		group.ajouterComposant(btConfig);

		// Caché le group pour ne pas afficher le loader
		groupSignEnCours.ajouterLigne(310);
		final Composant img = ComposantBuilder.creerImage("imgWait",
				getClass().getClassLoader().getResource("spinner_mini.gif"));
		img.setAncrageGauche(0, 20);
		img.setTailleX(50);
		img.setTailleY(50);
		groupSignEnCours.ajouterComposant(img);
		groupSignEnCours.ajouterLigne(-40);
		Composant txtSignEnCours = ComposantBuilder.creerLabel("txtSignEnCours", ResourceMsg.getString("fensign.libelle.signatureEnCours"));
		txtSignEnCours.setAncrageGauche(60, 200);
		groupSignEnCours.ajouterComposant(txtSignEnCours);
		groupSignEnCours.setVisible(false);
		groupSignEnCours.redraw();

		group.redraw();
	}

	/**
	 * Initialisation de la liste des certificats.
	 */
	private void initialiseListCertificats() {
		List<String> listNomCertificats = ServiceCertificats.getListNomCertificat(context.getListCertificatsSignatures());
		// The prompt argument takes the first entry, so combo index k maps to certificate k-1 in
		// the context list, and index 0 means no choice.
		ComposantInit.initComboBox(group.getComposant("listCertificat"), listNomCertificats,
				ResourceMsg.getString("fenenrol.choix.certificat"));

	}

	/**
	 * Affichage du document selectionné
	 */
	private void afficherDocumentActuel() {
		// Navigation controls only make sense with two or more documents.
		if (nbrDocument <= 1) {
			group.getComponent("btPrecedent").setVisible(false);
			group.getComponent("btSuivant").setVisible(false);
			group.getComponent("labelNumDoc").setVisible(false);
		}

		// With no documents, signing is disabled and the method returns before any list access.
		if (nbrDocument == 0) {
			// On desactive les actions	
			group.getComponent("btValider").setEnabled(false);
			group.getComponent("listCertificat").setEnabled(false);
			return;
		}

		// Reaching the last index marks everything viewed; for 3 documents, index 2 gives 2+1 ==
		// 3.
		if (numDocumentActuel + 1 == nbrDocument) {
			log.debug("Visualisation de tout les documents OK");
			toutLesDocumentsVu = true;
		}
		DepotASigner depotASigner = context.getListDepotsASigner().get(
				numDocumentActuel);

		if (depotASigner == null) {
			log.error("Impossible de trouver le document : "
					+ numDocumentActuel);
			ShowErreur("FenetreSignature.Erreur.AfficherDocument.Introuvable");
			return;
		}

		// Validation is enabled only when the slip loaded and all documents were seen; a failed
		// load leaves the buttons as they were.
		if (afficherBordereau(depotASigner)) {
			if(toutLesDocumentsVu) {
				group.getComponent("btValider").setEnabled(true);
				if(context.isValidationAutomatique()) {
					group.getComponent("listCertificat").setEnabled(true);
				}
			}
		}

		// Affichage du numéro de document
		String tmp = ResourceMsg.getString("fensign.nbrDocument");
		// For index 1 out of 3 documents, %num becomes 2 and %nbr becomes 3.
		tmp = tmp.replace("%num", Integer.toString(numDocumentActuel + 1));
		tmp = tmp.replace("%nbr", Integer.toString(nbrDocument));
		group.getComposantText("labelNumDoc").setText(tmp);

		log.debug("Num Document actuel : " + numDocumentActuel);
		log.debug("Nbr Document : " + nbrDocument);

		// Index 0 is checked first, so with a single document "previous" is disabled and "next"
		// enabled, both already hidden.
		if (numDocumentActuel == 0) {
			group.getComponent("btPrecedent").setEnabled(false);
			group.getComponent("btSuivant").setEnabled(true);
		}
		else if (numDocumentActuel == nbrDocument - 1) {
			group.getComponent("btPrecedent").setEnabled(true);
			group.getComponent("btSuivant").setEnabled(false);
		}
		else {
			group.getComponent("btPrecedent").setEnabled(true);
			group.getComponent("btSuivant").setEnabled(true);
		}
	}

	/**
	 * Chargement du bordereau et affichage si interface graphique.
	 *
	 * @param pDepotASigner
	 */
	private boolean afficherBordereau(DepotASigner pDepotASigner) {
		// With no slip display there is nothing to load, and it counts as success so validation
		// can proceed.
		if (!context.isAfficherBordereau())
			return true;

		// On charge le document dans le navigateur
		JScrollPane jScrollPane = (JScrollPane) group
				.getComponent("html");
		XHTMLPanel html = (XHTMLPanel) jScrollPane.getViewport()
				.getComponent(0);

		File file = pDepotASigner.getFileBordereau();
		try {
			byte[] buff;
			buff = Files.readAllBytes(file.toPath());
			// The file holds Base64 text; the MIME decoder ignores line breaks, and the decoded
			// bytes are given to the panel as the document.
			Base64.Decoder base64 = Base64.getMimeDecoder();
			ByteArrayInputStream stream = new ByteArrayInputStream(base64.decode(buff));
			html.setDocument(stream, "");
			stream.close();
			return true;
		}
		catch (Exception e) {
			log.error("Impossible d'afficher le document", e);
			try {
				// The panel is reset to an empty page so the previous document is not left on
				// screen under the new number.
				InputStream buff = new ByteArrayInputStream(
						"<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head></html>".getBytes());
				html.setDocument(buff, "");
				buff.close();
			}
			catch (Exception e1) {
				log.error("Impossible d'afficher le document par défaut", e1);
			}

			log.error("Impossible de charger le document : " + e.getMessage());
			ShowErreur("fensign.erreur.representation");
			return false;
		}
	}

	/**
	 * Execution lors de l'action d'allez au document suivant.
	 */
	private void allerDocumentSuivant() {
		log.debug("allerDocumentSuivant()");
		// The bound allows the index to reach nbrDocument; the "next" button is disabled on the
		// last document.
		if (numDocumentActuel < nbrDocument)
			numDocumentActuel++;
		if (numDocumentActuel == nbrDocument)
			toutLesDocumentsVu = true;
		afficherDocumentActuel();
	}

	/**
	 * Execution lors de l'action d'allez au document precedent.
	 */
	private void allerDocumentPrecedent() {
		log.debug("allerDocumentPrecedent()");
		if (numDocumentActuel > 0)
			numDocumentActuel--;
		afficherDocumentActuel();
	}

	/**
	 * Gestion de la signature.
	 */
	private void signerLesDepots() {
		log.debug("signerLesDepots()");
		groupSignEnCours.setVisible(true);
		// Locking the combo and button prevents a second signature from starting while the task
		// waits.
		group.getComposantComboBox("listCertificat").setEnabled(false);
		// une seule signature par validation
		group.getComponent("btValider").setEnabled(false);
		// One worker thread, so scheduled signing tasks run one after another off the event
		// thread.
		if (executorServiceWait == null) {
			executorServiceWait = Executors.newSingleThreadScheduledExecutor();
		}

		RunnableBase run = new RunnableBase() {
			@Override
			public void run() {
				try {
					int indiceSel = group.getComposantComboBox("listCertificat").getSelectedIndex();
					log.debug("Indice du certificat selectionné : " + indiceSel);

					// Index 0 is the prompt entry; real certificates start at 1.
					if (indiceSel > 0) {
						//Signature
						context.setCertificatSignature(context.getListCertificatsSignatures().get(indiceSel - 1));
						context.notifierObservateurs(ObservableContext.enumTypeNotification.SIGNATURE_SIGNER);
						// Inside the anonymous class, this is the runnable, so the window is
						// reached through the frame set with setFrame.
						this.getFrame().dispose();
					}
					else {
						// No certificate chosen: the spinner is hidden and the controls are
						// unlocked so the user can pick again.
						groupSignEnCours.setVisible(false);
						group.getComposantComboBox("listCertificat").setEnabled(true);
						group.getComponent("btValider").setEnabled(true);
						ShowErreur("fensign.erreur.choixcertificat");
					}

				}
				catch (Throwable t) {
					log.error("Erreur :", t);
					ShowErreur("fen.erreur.technique");
				}
			}
		};
		run.setFrame(this);
		// Runs after 500 ms on the executor thread; the click handler returns at once, so the
		// window can repaint with the spinner visible.
		executorServiceWait.schedule(run, 500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Execution lors de l'annulation de la signature.
	 */
	private void annulerLaSignature() {
		log.debug("annulerLaSignature()");
		// Observers are notified before the window is disposed.
		context.notifierObservateurs(ObservableContext.enumTypeNotification.SIGNATURE_ANNULER);
		dispose();
	}

	@Override
	protected void processWindowEvent(WindowEvent we) {
		// Closing the window ends the whole JVM with status 128; other window events are not
		// passed on to the base class.
		if (WindowEvent.WINDOW_CLOSING == we.getID()) {
			System.exit(128);
		}
	}

	/**
	 * Gestion des clics
	 *
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Each source is compared with the component looked up by its name at construction.
		if (e.getSource() == group.getComponent("btSuivant")) {
			allerDocumentSuivant();
		}
		else if (e.getSource() == group.getComponent("btPrecedent")) {
			allerDocumentPrecedent();
		}
		else if (e.getSource() == group.getComponent("btValider")) {
			signerLesDepots();
		}
		else if (e.getSource() == group.getComponent("listCertificat")) {
			// In automatic mode, choosing a real certificate starts signing directly; selecting
			// the prompt does nothing.
			if(context.isValidationAutomatique()
					&& group.getComposantComboBox("listCertificat").getSelectedIndex() > 0) {
				signerLesDepots();
			}
		}
		else if (e.getSource() == group.getComponent("btAnnuler")) {
			annulerLaSignature();
		}
		else if (e.getSource() == group.getComponent("btMaj")) {
			// Rebuilds the certificate list from the config provider with filter "*" and no
			// signature type, stores it in the context and refills the combo; always-on-top is
			// switched back on afterwards whatever it was before.
			this.setAlwaysOnTop(false);
			List<CertificatInfo> listCertificats = ServiceCertificats.buildListCertificats(context.getConfigProvider(),
					"*",
					JnlpParameter.EnumTypeSignature.NONE);
			context.setListCertificatsSignatures(listCertificats);
			initialiseListCertificats();
			this.setAlwaysOnTop(true);
		}
		else if (e.getSource() == group.getComponent("btConfig")) {
			// Configuration is left to observers; the window stays open.
			context.notifierObservateurs(ObservableContext.enumTypeNotification.CONFIG);
		}
	}
}
