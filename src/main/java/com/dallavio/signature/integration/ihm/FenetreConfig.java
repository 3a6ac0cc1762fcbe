/*
 * Shows a fixed-size settings window prefilled from the given ApplicationConfig: foreground and
 * system-proxy checkboxes, proxy URL, port, user name and password, plus a version label.
 * PanelBuilder places each field and later reads it back by string key, so the keys used when
 * building must match the keys read. Validate copies the fields into the configuration, saves and
 * reloads it, then closes; Cancel only closes; Test saves the same way, then runs a connection
 * check.
 */
package com.dallavio.signature.integration.ihm;

import com.dallavio.signature.integration.ApplicationConfig;
import com.dallavio.signature.integration.ApplicationConfigPersistance;
import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.rest.testConnexion;
import com.dallavio.signature.integration.services.VersionApplicationService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenetreConfig extends JFrame implements ActionListener {

    private static final long serialVersionUID = 6465670168593040186L;

    protected static final Logger log = LoggerFactory.getLogger(FenetreConfig.class);

    private static ResourceBundle ResourceMsg;

    // Déclaration des composants de la fenetre
    private JButton btValider;

    private JButton btAnnuler;

    private JButton btTester;

    // Les différents conteneurs
    private JPanel panel;

    // Label version
    private JLabel labInfoVersion;

    // PanelBuilder
    private PanelBuilder panelBuilder;

    // Configuration de l'application
    private ApplicationConfig configApp;

    // Application au premier plan
    private boolean premierPlan;

    /**
     * Constructeur de la fenetre des paramètres
     * @param pConfig
     */
    public FenetreConfig(ApplicationConfig pConfig, boolean pPremierPlan) {

	// Must be loaded before buildFenetre, which reads every title and button label from it.
	ResourceMsg = ResourceBundle.getBundle("messages");
	this.configApp = pConfig;
	this.premierPlan = pPremierPlan;
	buildFenetre();
    }

    /**
     * Construction de la fenetre
     */
    private void buildFenetre() {

	final int tailleX = 600;
	final int tailleY = 350;

	// Réglage des paramètres de la fenêtre
	this.setTitle(ResourceMsg.getString("fenconfig.titre"));
	setIconImage(new ImageIcon(getClass().getClassLoader().getResource("icon.png")).getImage());
	this.setSize(tailleX, tailleY);
	this.setResizable(false);
	this.setLocationRelativeTo(null);
	// Closing disposes only this frame and leaves the rest of the application running.
	this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	// instancie les composants
	this.btAnnuler = new JButton(ResourceMsg.getString("fen.bouton.annuler"));
	this.btValider = new JButton(ResourceMsg.getString("fen.bouton.valider"));
	this.btTester = new JButton(ResourceMsg.getString("fensign.bouton.tester"));

	// Inialise les conteneurs
	this.panel = new JPanel();
	// With no layout manager, every component needs explicit bounds; PanelBuilder sets them for
	// its fields, and the two buttons get theirs further down.
	this.panel.setLayout(null);
	this.panel.add(this.btAnnuler);
	this.panel.add(this.btValider);

	// Intialise le PanelBuilder
	this.panelBuilder = new PanelBuilder(this.panel);
	panelBuilder.addSpaceVertical(10);
	panelBuilder.addCheckBox("premierPlan", ResourceMsg.getString("fenconfig.checkbox.premierplan"), 450,
		this.premierPlan);
	panelBuilder.addSpaceVertical(10);
	// The system-proxy box always starts ticked, whatever mode the stored configuration holds.
	panelBuilder.addCheckBox("proxySystem", ResourceMsg.getString("fenconfig.checkbox.proxysystem"), 450, true);
	this.panelBuilder.addSpaceVertical(10);
	this.panelBuilder.addInputText("proxyUrl", "Url Proxy", 40, 80, this.configApp.getUrl());
	// A stored port of 0 is shown as an empty field; InitProxyConfig maps empty or non-numeric
	// text back to 0.
	if (this.configApp.getPort() == 0)
	    this.panelBuilder.addInputText("proxyPort", "Port", 10, 80, "");
	else
	    this.panelBuilder.addInputText("proxyPort", "Port", 10, 80, Integer.toString(this.configApp.getPort()));
	this.panelBuilder.addSpaceVertical(10);
	this.panelBuilder.addInputText("proxyIdent", "Identifiant", 40, 80, this.configApp.getIdentifiant());
	this.panelBuilder.addPasswordText("proxyMdp", "Mot de passe", 40, 80, this.configApp.getMdp());
	this.panelBuilder.addSpaceVertical(20);
	this.panelBuilder.addText("libInfoVersion", 300, ResourceMsg.getString("fenconfig.label.infoVersion")
		+ VersionApplicationService.getApplicationVersion());

	// Buttons are placed from the 600x350 size: x = 300 - 150 = 150 and 300 + 30 = 330, both at y
	// = 350 - 80 = 270, each 115x30.
	this.btAnnuler.setBounds(tailleX / 2 - 150, tailleY - 80, 115, 30);
	this.btValider.setBounds(tailleX / 2 + 30, tailleY - 80, 115, 30);

	this.getContentPane().add(this.panel);
	this.setAlwaysOnTop(true);
	this.setVisible(true);

	// affectation des Listener
	this.btValider.addActionListener(this);
	this.btAnnuler.addActionListener(this);
	this.btTester.addActionListener(this);

    }

    /**
     * Copies every field into configApp, saves it, then replaces configApp with a freshly loaded
     * copy, so later reads see what persistence returns rather than the edited object.
     */
    private void InitProxyConfig() {
	this.configApp.setAffPremierPlan(this.panelBuilder.getCheckBoxValue("premierPlan"));
	this.configApp.setProxyMode(this.panelBuilder.getCheckBoxValue("proxySystem") ? ProxyConfig.enumProxyMode.PROXY_AUTO
		: ProxyConfig.enumProxyMode.PROXY_MANUEL);
	this.configApp.setUrl(this.panelBuilder.getInputTextValue("proxyUrl"));
	String port = this.panelBuilder.getInputTextValue("proxyPort");
	// isNumeric is false for empty text or any non-digit, so "8080" gives 8080 while "", "80a" or
	// "-1" give 0; a digit string too long for int makes parseInt throw NumberFormatException.
	if (StringUtils.isNumeric(port))
	    this.configApp.setPort(Integer.parseInt(port));
	else
	    this.configApp.setPort(0);
	this.configApp.setIdentifiant(this.panelBuilder.getInputTextValue("proxyIdent"));
	this.configApp.setMdp(this.panelBuilder.getInputTextValue("proxyMdp"));
	// Mettre à jour le fichier de configuration
	ApplicationConfigPersistance.SauverApplicationConfig(configApp);
	// Mettre à jour la connfig en cours
	configApp = ApplicationConfigPersistance.ChargerConfig();
    }

    /**
     * Prise en compte de l'appui sur les différents boutons
     */
    @Override
    public void actionPerformed(ActionEvent action) {
	if (action.getSource() == this.btValider) {
	    // Enregistrer les valeurs saisies
	    InitProxyConfig();
	    dispose();
	} else if (action.getSource() == this.btAnnuler) {
	    // fermer la fenêtre
	    dispose();
	} else if (action.getSource() == this.btTester) {
	    // Tester la connexion à l’adresse URL indiquée
	    log.debug("Tester la connexion");
	    // Testing saves the entered settings first, so they stay persisted even if the window is
	    // then cancelled.
	    InitProxyConfig();
	    log.debug("Fin Initialisation Proxy");
	    testConnexion test = new testConnexion();
	    // The reloaded configApp is passed, so the check uses the settings just saved.
	    test.testerConnexionInternet(panelBuilder.getInputTextValue("proxyTestUrl"), this.configApp);
	    log.debug("Fin du test-------------------------------");

	}
    }

}
