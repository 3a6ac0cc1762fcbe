package com.dallavio.signature.integration.ihm;

import com.dallavio.signature.integration.messagebox.MessageBox;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Fenêtre d'attente
public class FenetreWait  extends JFrame {
	
	private static final long serialVersionUID = 5054289852582471558L;
	private final Logger log = LoggerFactory.getLogger(getClass());
	private static ResourceBundle ResourceMsg;
	
	// Composant de la fenetre
	private JFrame fenetreWait;
	private JProgressBar bar;
	private Thread t;
	
	// Variable indiquant si le client à été détecté
	private boolean clientTrouve = false;
	
	// Maximum de tentative de trouver l'application
	private int maxTentative = 20;
	
	/**
	 * Constructeur de la fenetre Wait
	 * @param pResource
	 */
	public FenetreWait(ResourceBundle pResource)
	{
		// The bundle is static, so each new instance overwrites it for all of them.
		ResourceMsg = pResource;
		buildFenetre();
		fenetreWait = this;
		// The thread is started only after buildFenetre, so the bar already exists when it runs.
		// It runs outside the Swing event thread.
		t = new Thread(new Traitement());
        t.start();
	}
	
	/**
	 * Indique que l'application à été trouvé
	 */
	public void clientTrouve()
	{
		clientTrouve = true;
	}
	
	/**
	 * Fermer la fenetre
	 */
	public void closeFenetre()
	{
		dispose();
	}
	
	/**
	 * Construit la fenetre
	 */
	private void buildFenetre()
	{
		final int tailleX = 300;
		
		log.debug("Construction Fenetre WAIT");
		
		// Réglage des paramètres de la fenêtre
		this.setTitle(ResourceMsg.getString("fenwait.titre"));
		this.setSize(tailleX,150);
		this.setResizable(false);
		this.setAlwaysOnTop(true);
		this.setLocationRelativeTo(null);
		// Closing the wait window ends the whole application.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JLabel label = new JLabel(ResourceMsg.getString("fenwait.libelle"));
		bar = new JProgressBar();
		// 20 matches the 0..20 loop in Traitement, so the bar fills once per attempt.
		bar.setMaximum(20);
		bar.setMinimum(0);
		bar.setStringPainted(true);
		bar.setString(ResourceMsg.getString("fenwait.barprogression"));

		JPanel panel = new JPanel();
		panel.setLayout(null);

		panel.add(label);
		panel.add(bar);

		label.setBounds(10, 20, 200, 30);
		bar.setBounds(10, 60, tailleX-30, 30);

		this.getContentPane().add(panel);
		
	}
	
	class Traitement implements Runnable {
        public void run() {
            try {
            	// If clientTrouve is set during this 200 ms pause, the window is disposed without
            	// ever being shown.
            	Thread.sleep(200);
            } catch (InterruptedException e) {
    			log.error(e.getMessage(),e);
    			// Interruption ends the process with code 64, distinct from 128 when all attempts
    			// fail.
    			System.exit(64);
            }

            if (clientTrouve)
            {
                fenetreWait.dispose();
            }
            else
            {
	            // Afficher la fenetre si ce n'est plus le cas
	            if (!fenetreWait.isVisible())
	                fenetreWait.setVisible(true);
            }

            while (!clientTrouve) 
            {
				try {
					// There are 21 steps of 100 ms, about 2.1 s per attempt. The 20 attempts add
					// up to about 42 s before giving up.
					for (int val = 0; val <= 20; val++) {
					    bar.setValue(val);
						Thread.sleep(100);
					}
	            } catch (InterruptedException e) {
	    			log.error(e.getMessage(),e);
	    			System.exit(64);
	            }
				//redémarrer la boucle et réessayer
				//une pause de 100ms par pas -> environ 2s à chaque tentative -> 20 tentatives -> environ 40s
				maxTentative--;
				//si on atteint le max de tentative
				if (maxTentative == 0){
					//on ferme la fenetre d'attente
				    fenetreWait.dispose();
					//informer de l'impossibilité de recharger l'application
				    MessageBox.ShowError(null, ResourceMsg.getString("fenwait.erreur.websocket"), ResourceMsg.getString("fenwait.erreur.title"));					//fermer l'application
					// Code 128 marks that the client was never found within maxTentative attempts.
					System.exit(128);
				}
            }
        }
	}
	    
}
