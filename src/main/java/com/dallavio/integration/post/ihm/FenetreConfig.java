/*
 * Shows a settings dialog for the always-on-top flag and the proxy mode (none, system or manual),
 * fills it from an ApplicationConfig and, on validation, writes the form back into that config,
 * saves it, notifies the context with CONFIG_VALIDER and closes. The form is split into three
 * component groups. The main group holds the check box, the three radio buttons and the two
 * buttons. groupProxySystem holds the identifier and password used with the system proxy, and
 * groupProxyManuel holds the URL, port, identifier and password of a manual proxy. Clicking a
 * radio button enables only the sub-group that belongs to that mode.
 */
package com.dallavio.integration.post.ihm;

import com.dallavio.composant.Composant;
import com.dallavio.composant.ComposantBuilder;
import com.dallavio.composant.FenetreBase;
import com.dallavio.composant.GroupComposants;
import com.dallavio.integration.post.app.ObservableContext;
import com.dallavio.signature.integration.ApplicationConfig;
import com.dallavio.signature.integration.ApplicationConfigPersistance;
import com.dallavio.signature.integration.ProxyConfig;
import com.dallavio.signature.integration.services.VersionApplicationService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

import org.apache.commons.lang3.StringUtils;

public class FenetreConfig extends FenetreBase implements ActionListener {
	
	private static int FEN_TAILLEX = 600;
	private static int FEN_TAILLEY = 450;
	private GroupComposants group = null;
	private GroupComposants groupProxySystem = null;
	private GroupComposants groupProxyManuel = null;
	
	
	// Configuration de l'application. 
	private ApplicationConfig config = null;

	public FenetreConfig(ObservableContext pContext,ApplicationConfig pConfig) {
		// The window stays on top if the context asks for it.
		super(pContext,enumPositionFenetre.CENTRER, FEN_TAILLEX, FEN_TAILLEY,pContext.isToujoursAuPremierPlan());
		construitFenetre();
		// The components must exist before initialiser writes into them, so the window is built
		// first. A null config leaves the form as built, and validation then creates a new
		// ApplicationConfig.
		config = pConfig;
		initialiser(pConfig);
	}
	
	public void construitFenetre() {
		this.setSize(FEN_TAILLEX, FEN_TAILLEY);
		group = new GroupComposants(this,"groupConfig");
		groupProxyManuel = new GroupComposants(this,"groupProxy");
		groupProxySystem = new GroupComposants(this,"groupProxySystem");

		
		
		String version = "v" + VersionApplicationService.getApplicationVersion();
		// A snapshot version is shortened, so "1.2-SNAPSHOT" is shown as "v1.2S".
		version = version.replace("-SNAPSHOT","S");
		Composant libVersion = ComposantBuilder.creerLabel("libVersion", version);
		libVersion.setAncrageDroite(0, 50);
		group.ajouterComposant(libVersion);
		
		Composant tjsVisible = ComposantBuilder.creerCheckBox("tjsVisible", ResourceMsg.getString("fenconfig.checkbox.premierplan"));
		tjsVisible.setAncrageGauche(10,350);
		group.ajouterComposant(tjsVisible);
		group.ajouterLigne(20);
		
		// The shared ButtonGroup keeps at most one of the three proxy radio buttons selected.
		ButtonGroup radioGroup = new ButtonGroup();
		
		Composant proxyNone = ComposantBuilder.creerRadioBox(radioGroup,"proxyNone", ResourceMsg.getString("fenconfig.checkbox.proxynone"));
		proxyNone.setAncrageGauche(10,350);
		group.ajouterComposant(proxyNone);
		group.ajouterLigne();

		
		Composant proxySystem = ComposantBuilder.creerRadioBox(radioGroup,"proxySystem", ResourceMsg.getString("fenconfig.checkbox.proxysystem"));
		proxySystem.setAncrageGauche(10,350);
		group.ajouterComposant(proxySystem);
		group.ajouterLigne();
		
		// The system-proxy fields start at position 110. Later, group.ajouterLigne(80) leaves room
		// in the main group for them before the manual radio button.
		groupProxySystem.initPositionInitial(110);
		// Both sub-groups use the names proxyIdentifiant and proxyMdp, so each lookup must go
		// through the right group object to reach the right field.
		ajouterInputText(groupProxySystem,"proxyIdentifiant", ResourceMsg.getString("fenconfig.input.ident"), "");
		groupProxySystem.ajouterLigne();
		Composant libMdp = ComposantBuilder.creerLabel("libMdp", ResourceMsg.getString("fenconfig.input.mdp"));
		
		Composant mdp = ComposantBuilder.creerInputPassword("proxyMdp", "", 60);

		libMdp.setAncrageGauche(10, 120);
		mdp.setAncrageGauche(130, 350);
		
		mdp.setTailleY(28);
		
		groupProxySystem.ajouterComposant(libMdp);		
		groupProxySystem.ajouterComposant(mdp);	
		groupProxySystem.ajouterLigne(40);
		group.ajouterLigne(80);
		
		Composant proxyManuel = ComposantBuilder.creerRadioBox(radioGroup,"proxyManuel", ResourceMsg.getString("fenconfig.radiobox.proxymanuel"));
		proxyManuel.setAncrageGauche(10,350);
		group.ajouterComposant(proxyManuel);
		group.ajouterLigne();
		
		// The manual-proxy fields start at 220, and group.ajouterLigne(140) later skips past them
		// before the buttons.
		groupProxyManuel.initPositionInitial(220);
		ajouterInputText(groupProxyManuel,"proxyUrl", ResourceMsg.getString("fenconfig.input.proxyurl"), "");
		groupProxyManuel.ajouterLigne();
		ajouterInputText(groupProxyManuel,"proxyPort", ResourceMsg.getString("fenconfig.input.proxyport"), "");
		groupProxyManuel.ajouterLigne();
		ajouterInputText(groupProxyManuel,"proxyIdentifiant", ResourceMsg.getString("fenconfig.input.ident"), "");
		groupProxyManuel.ajouterLigne();
		Composant libMdpManuel = ComposantBuilder.creerLabel("libMdp", ResourceMsg.getString("fenconfig.input.mdp"));
		
		Composant mdpManuel = ComposantBuilder.creerInputPassword("proxyMdp", "", 60);

		libMdpManuel.setAncrageGauche(10, 120);
		mdpManuel.setAncrageGauche(130, 350);
		
		mdpManuel.setTailleY(28);
		
		groupProxyManuel.ajouterComposant(libMdpManuel);		
		groupProxyManuel.ajouterComposant(mdpManuel);	
		groupProxyManuel.ajouterLigne(40);
		
		
		group.ajouterLigne(140);
		
		// Bouton "Annuler"
		Composant btAnnuler = ComposantBuilder.creerBouton("btAnnuler",ResourceMsg.getString("fensign.bouton.annuler"));
		btAnnuler.setAncrageGauche(120, 120);
		group.ajouterComposant(btAnnuler);
		
		// Bouton valider
		Composant btValider = ComposantBuilder.creerBouton("btValider",ResourceMsg.getString("fensign.bouton.valider"));
		btValider.setAncrageDroite(120, 120);
		group.ajouterComposant(btValider);
		
		group.redraw();
		groupProxyManuel.redraw();
		groupProxySystem.redraw();
	}
	
	/**
	 * Adds a label of width 120 at x=10 and a text input of width 350 and height 28 at x=130. The
	 * label is named "lib" plus the input's name, so proxyUrl gets the label libproxyUrl.
	 */
	private void ajouterInputText(GroupComposants group,String pNom,String pLibelle,String pValeur) {
		Composant lib= ComposantBuilder.creerLabel("lib"+pNom, pLibelle);
		Composant input = ComposantBuilder.creerInput(pNom, pValeur,60);
		lib.setAncrageGauche(10, 120);
		input.setAncrageGauche(130, 350);
		input.setTailleY(28);
		group.ajouterComposant(lib);		
		group.ajouterComposant(input);
	}
	
	
	
	private void initialiser(ApplicationConfig pConfig)
	{
		if ( pConfig == null ) return;
		
		
		
		group.setCheckValue("tjsVisible", pConfig.isAffPremierPlan());
		
		// Only the sub-group of the stored mode receives the identifier and password. If the mode
		// matches none of the three values, no radio button is checked and both sub-groups keep
		// their enabled state.
		if ( ProxyConfig.enumProxyMode.PROXY_AUTO.equals(pConfig.getProxyMode())) {
			group.setCheckValue("proxySystem", true);
			groupProxyManuel.setEnable(false);
			groupProxySystem.setEnable(true);
			
			
			groupProxySystem.setInputValue("proxyIdentifiant", pConfig.getIdentifiant());
			groupProxySystem.setInputValue("proxyMdp", pConfig.getMdp());
			
		} else if ( ProxyConfig.enumProxyMode.PROXY_MANUEL.equals(pConfig.getProxyMode())) {
			   group.setCheckValue("proxyManuel",true);	
			   groupProxyManuel.setEnable(true);
			   groupProxySystem.setEnable(false);
			   groupProxyManuel.setInputValue("proxyIdentifiant", pConfig.getIdentifiant());
			   groupProxyManuel.setInputValue("proxyMdp", pConfig.getMdp());
		}	else if ( ProxyConfig.enumProxyMode.PROXY_NONE.equals(pConfig.getProxyMode())) {
			   group.setCheckValue("proxyNone",true);	
			   groupProxyManuel.setEnable(false);
			   groupProxySystem.setEnable(false);
	}
		
		// The URL and port are filled whatever the mode, so switching to manual later shows the
		// saved values. A port of 0 is shown as an empty field, and 8080 is shown as "8080".
		groupProxyManuel.setInputValue("proxyUrl",pConfig.getUrl());
		
		if (pConfig.getPort()==0) {
			groupProxyManuel.setInputValue("proxyPort","");
		} else {
			groupProxyManuel.setInputValue("proxyPort",Integer.toString(pConfig.getPort()));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Bouton valider
		if (e.getSource() == group.getComponent("btValider")) {
			// A new config is created here when the dialog was opened with null.
			if ( config == null ) {
				config = new ApplicationConfig();
			}
			
			config.setAffPremierPlan(group.getCheckValue("tjsVisible"));
			
			// The mode falls back to PROXY_AUTO whenever neither "none" nor "manual" is checked,
			// which includes the case where no radio button is selected.
			if (group.getCheckValue("proxyNone")) {
				 config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_NONE);
			} else if (group.getCheckValue("proxyManuel")) {
				config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_MANUEL );
			} else {
				config.setProxyMode(ProxyConfig.enumProxyMode.PROXY_AUTO );
			}
			
			String port = groupProxyManuel.getInputValue("proxyPort");
			
			// An empty port is saved as 0, and so is an unparsable one such as "80a", so a bad
			// entry never blocks saving.
			if (!StringUtils.isEmpty(port)) {
				try {
				 config.setPort(Integer.parseInt(port));
				} catch (Exception ex) {
					config.setPort(0);
				}
			} else {
				config.setPort(0);
			}
			
			
			// The URL from the manual group is stored even when the mode is not manual.
			config.setUrl(groupProxyManuel.getInputValue("proxyUrl"));
			
			// Credentials are read from the sub-group of the chosen mode. In PROXY_NONE mode the
			// config keeps its previous identifier and password.
			if ( ProxyConfig.enumProxyMode.PROXY_AUTO.equals(config.getProxyMode())) {
				config.setIdentifiant(groupProxySystem.getInputValue("proxyIdentifiant"));
				config.setMdp(groupProxySystem.getInputValue("proxyMdp"));
			} else if ( ProxyConfig.enumProxyMode.PROXY_MANUEL.equals(config.getProxyMode())) {
			    config.setIdentifiant(groupProxyManuel.getInputValue("proxyIdentifiant"));
				config.setMdp(groupProxyManuel.getInputValue("proxyMdp"));
			}
			
			// The config is saved before observers are notified, so anything reacting to
			// CONFIG_VALIDER can rely on the stored values.
			ApplicationConfigPersistance.SauverApplicationConfig(config);
			
			
			this.context.notifierObservateurs(ObservableContext.enumTypeNotification.CONFIG_VALIDER);
			dispose();
		} else 
		// Bouton Annuler
		if (e.getSource() == group.getComponent("btAnnuler")) {
			// Cancel closes the dialog without saving and without notifying the context.
			dispose();
		} else
		if (e.getSource() == group.getComponent("proxyManuel"))
	    {
		   // Radio clicks only switch which sub-group can be edited. The field values stay in
		   // place until validation.
		   groupProxyManuel.setEnable(true);
		   groupProxySystem.setEnable(false);
		} else 
		if (e.getSource() == group.getComponent("proxySystem"))
	    {
		   groupProxyManuel.setEnable(false);
		   groupProxySystem.setEnable(true);
		} else 
		if (e.getSource() == group.getComponent("proxyNone"))
   		{
        groupProxyManuel.setEnable(false);
 		   groupProxySystem.setEnable(false);
 		} 
	}

}
