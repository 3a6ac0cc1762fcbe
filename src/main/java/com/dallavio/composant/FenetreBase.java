/*
 * A fixed-size Swing window that takes its title and icon from resources and is placed either at a
 * preset screen spot or at explicit coordinates, with an absolute-layout panel as its content. It
 * keeps the requested inner size apart from the real frame size, which adds fixed offsets.
 * Protected helpers log a resource key and show its localized text in an error or info box,
 * filling in placeholders. On macOS, each focus gain after the first asks the shared context to
 * notify observers so the configuration is reloaded.
 */
package com.dallavio.composant;

import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.integration.post.app.PositionFenetre;
import com.dallavio.signature.UtilsOS;
import com.dallavio.signature.integration.messagebox.MessageBox;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenetreBase extends JFrame {
	/** Logger */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Loaded once for all windows; getString throws MissingResourceException for any key absent
	 * from the bundle.
	 */
	protected static ResourceBundle ResourceMsg = ResourceBundle.getBundle("messages");

	public enum enumPositionFenetre {
		CENTRER, HAUT_DROIT, BAS_DROIT, CENTRE_DROIT, PERSONNALISER
	}

	/**
	 * Requested inner width and height, kept without the offsets; the defaults apply only when the
	 * one-argument constructor is used.
	 */
	private int tailleX = 400;
	private int tailleY = 300;
	/**
	 * Offsets added to the frame size, e.g. a requested 400x300 gives a 416x310 frame.
	 */
	private static int correctionDecalageX = 16;
	private static int correctionDecalageY = 10;

	protected ObservableContext context;

	/**
	 * True until the first focus gain, so the focus gained at startup does not trigger a reload.
	 */
	private boolean demarrageEnCours = true;

	private Map<String, GroupComposants> listGroupComposants = new HashMap<>();
	private JPanel panel = null;

	/**
	 * tailleX and tailleY must be set before initialiser, which reads them; the final setSize adds
	 * the offsets back, because initialiser's setBounds leaves the frame at exactly tailleX by
	 * tailleY.
	 */
	public FenetreBase(ObservableContext pContext, enumPositionFenetre pPositionFenetre, int pTailleX, int pTailleY, boolean pToujoursAuPremierPlan) {
		this.context = pContext;
		this.tailleX = pTailleX;
		this.tailleY = pTailleY;

		initialiser(pPositionFenetre);

		setAlwaysOnTop(pToujoursAuPremierPlan);

		setSize(tailleX, tailleY);
	}

	public FenetreBase(ObservableContext pContext, PositionFenetre pPositionFenetre, int pTailleX, int pTailleY, boolean pToujoursAuPremierPlan) {
		this.context = pContext;
		this.tailleX = pTailleX;
		this.tailleY = pTailleY;

		// A null position centres the window; any nonzero coordinate is used as is; a saved
		// position of exactly 0,0 falls back to the stored preset.
		if (pPositionFenetre == null) {
			initialiser(enumPositionFenetre.CENTRER);
		} else if (pPositionFenetre.getPositionX() != 0 || pPositionFenetre.getPositionY() != 0) {
			initialiser(pPositionFenetre.getPositionX(), pPositionFenetre.getPositionY());
		} else {
			initialiser(pPositionFenetre.getPosition());
		}

		setAlwaysOnTop(pToujoursAuPremierPlan);

		setSize(tailleX, tailleY);
	}

	/**
	 * Without a later setSize, a preset placement leaves the frame at 400x300 with no offsets.
	 */
	public FenetreBase(enumPositionFenetre pPositionFenetre) {
		initialiser(pPositionFenetre);
	}

	private void initialiser(int pPosX, int pPosY) {
		setTitle(ResourceMsg.getString("fensign.titre"));
		Image ico = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("icon.png"));
		setIconImage(ico);

		super.setSize(tailleX + correctionDecalageX, tailleY + correctionDecalageY);
		super.setResizable(false);

		// Replaces the offset size set just above with tailleX by tailleY at the given point.
		super.setBounds(pPosX, pPosY, tailleX, tailleY);

		preparerListenerFocus();
		panel = new JPanel();
		panel.setLayout(null);
		getContentPane().add(panel);
	}

	private void initialiser(enumPositionFenetre pPositionFenetre) {
		setTitle(ResourceMsg.getString("fensign.titre"));
		Image ico = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("icon.png"));
		setIconImage(ico);

		super.setSize(tailleX + correctionDecalageX, tailleY + correctionDecalageY);
		super.setResizable(false);

		// Position the window on screen
		if (enumPositionFenetre.CENTRER.equals(pPositionFenetre)) {
			Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
			super.setBounds((dimension.width - tailleX) / 2, (dimension.height - tailleY) / 2, tailleX, tailleY);
		} else if (enumPositionFenetre.HAUT_DROIT.equals(pPositionFenetre)) {
			Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
			super.setBounds(dimension.width - tailleX, 0, tailleX, tailleY);
		} else if (enumPositionFenetre.BAS_DROIT.equals(pPositionFenetre)) {
			Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
			super.setBounds(dimension.width - tailleX, dimension.height - tailleY, tailleX, tailleY);
		} else if (enumPositionFenetre.CENTRE_DROIT.equals(pPositionFenetre)) {
			Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
			super.setBounds(dimension.width - tailleX, (dimension.height - tailleY) / 2, tailleX, tailleY);
		}

		preparerListenerFocus();
		panel = new JPanel();
		panel.setLayout(null);
		getContentPane().add(panel);
	}

	@Override
	public void setSize(int pTailleX, int pTailleY) {
		this.tailleX = pTailleX;
		this.tailleY = pTailleY;
		super.setSize(pTailleX + correctionDecalageX, pTailleY + correctionDecalageY);
	}

	public void addGroupComposant(String pNomGroup) {

	}

	public GroupComposants getGroupComposant(String pNomGroup) {
		return null;
	}

	public JPanel getPanel() {
		return panel;
	}

	public int getTailleX() {
		return tailleX;
	}

	public int getTailleY() {
		return tailleY;
	}

	public PositionFenetre getPositionFenetre() {
		// Always tagged CENTRER, but with the current top-left corner, so the second constructor
		// restores the window where it was unless that corner is 0,0.
		return new PositionFenetre(enumPositionFenetre.CENTRER, this.getBounds().x, this.getBounds().y);
	}

	/**
	 * Logs both the key and its text before the box is shown.
	 */
	protected void ShowErreur(String pCle) {
		log.error(pCle);
		log.error(ResourceMsg.getString(pCle));
		MessageBox.ShowError(this, log, ResourceMsg.getString(pCle), ResourceMsg.getString("fensign.erreur.title"));
	}

	protected void ShowInfo(String pCle) {
		log.info(pCle);
		log.info(ResourceMsg.getString(pCle));
		MessageBox.ShowInfo(this, log, ResourceMsg.getString(pCle), ResourceMsg.getString("fensign.info.title"));
	}

	/**
	 * Placeholders are replaced literally, not through MessageFormat; a null value makes
	 * String.replace throw NullPointerException.
	 */
	protected void ShowErreur(String pCle, String pValeur1, String pValeur2) {
		String msg = ResourceMsg.getString(pCle);
		msg = msg.replace("{0}", pValeur1);
		msg = msg.replace("{1}", pValeur2);
		MessageBox.ShowError(this, log, msg, ResourceMsg.getString("fensign.erreur.title"));
	}

	protected void ShowErreur(String pCle, String pValeur1, String pValeur2, String pValeur3) {
		String msg = ResourceMsg.getString(pCle);
		msg = msg.replace("{0}", pValeur1);
		msg = msg.replace("{1}", pValeur2);
		msg = msg.replace("{2}", pValeur3);
		MessageBox.ShowError(this, log, msg, ResourceMsg.getString("fensign.erreur.title"));
	}

	private void preparerListenerFocus() {
		// The listener is registered only on macOS; on other systems focus changes trigger
		// nothing.
		if (UtilsOS.is_OS_MAC || UtilsOS.is_OS_MAC_OSX) {
			super.addWindowFocusListener(new WindowFocusListener() {

				@Override
				public void windowGainedFocus(WindowEvent e) {
					if (!demarrageEnCours) {
						log.debug("Récupération du focus - Rechargement de la configuration de l'application");
						context.notifierObservateurs(ObservableContext.enumTypeNotification.CONFIG_VALIDER);
					}

					demarrageEnCours = false;
				}

				@Override
				public void windowLostFocus(WindowEvent e) {
				}

			});
		}
	}

}
