package com.dallavio.signature.integration.ihm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Places components on a null-layout panel from top to bottom using a cursor (largeurActuel,
 * hauteurActuel). Inputs and check boxes are found again later by their name key.
 */
public class PanelBuilder {

  private JPanel panel;
	/**
	 * Names must be unique per map. Reusing one replaces the entry, and the earlier component
	 * stays on the panel but can no longer be reached. Password fields share this map with plain
	 * text fields.
	 */
	Map<String,JTextField> listTextField = new HashMap<String,JTextField>();
	Map<String,JCheckBox>  listCheckBox = new HashMap<String,JCheckBox>();
	int largeurActuel = 0;
	int hauteurActuel = 0;
	int hauteurLigne = 20;
	int margin_left = 10;
	int margin_vertical = 5;

	/**
	 * Constructeur par défaut
	 */
	public PanelBuilder()
	{
		panel = new JPanel();
	}
	
	/**
	 * Constructeur avec un panel
	 * @param pPanel
	 */
	public PanelBuilder( JPanel pPanel)
	{
		panel = pPanel;
	}
	
	/**
	 * Ajout d'un espace vertical avec une valeur
	 * @param pTaille
	 */
	public void addSpaceVertical(int pTaille)
	{
	    // Moves the cursor down and back to the left margin, so the next component starts a new
	    // row.
	    hauteurActuel = hauteurActuel + pTaille;
	    largeurActuel = 0;
	}	
	
	/**
	 * Ajout d'un espace vertical standard
	 */
	public void addSpaceVertical()
	{
	    // The standard step is 25 px: a 20 px line plus a 5 px margin.
	    addSpaceVertical(hauteurLigne + margin_vertical);
	}
	
	/**
	 * Ajouter un composant texte d'entrée
	 * @param pNom
	 * @param pLibelle
	 * @param pNbrColonne
	 * @param pTailleLibelle
	 */
	private void addComposantInputText( String pNom, String pLibelle, int pNbrColonne,  int pTailleLibelle)
	{
		JLabel label = new JLabel(pLibelle);
		JTextField textField = new JTextField();
		textField.setColumns(pNbrColonne);
		textField.setDragEnabled(true);
		panel.add(label);
		panel.add(textField);
		listTextField.put(pNom, textField);
		
		label.setBounds( margin_left + largeurActuel, hauteurActuel, pTailleLibelle , hauteurLigne);
		// The field starts 10 px after its label and is 10 px wide per column. A label of 80 with
		// 40 columns puts the label at x=10 and the field at x=100, 400 px wide.
		textField.setBounds( margin_left + largeurActuel + pTailleLibelle + 10, hauteurActuel, pNbrColonne * 10  , hauteurLigne);
		
		// The addSpaceVertical that follows resets largeurActuel to 0, so each input ends up on
		// its own row.
		largeurActuel = largeurActuel + pTailleLibelle + (pNbrColonne * 10) + 10;
		
		addSpaceVertical();
		
	}
	
	/**
	 * Ajouter un composant texte d'entrée de type mot de passe
	 * @param pNom
	 * @param pLibelle
	 * @param pNbrColonne
	 * @param pTailleLibelle
	 */
	private void addComposantPassword( String pNom, String pLibelle, int pNbrColonne,  int pTailleLibelle)
	{
		JLabel label = new JLabel(pLibelle);
		JPasswordField textField = new JPasswordField();
		textField.setColumns(pNbrColonne);
		textField.setDragEnabled(true);
		panel.add(label);
		panel.add(textField);
		listTextField.put(pNom, textField);
		
		label.setBounds( margin_left + largeurActuel, hauteurActuel, pTailleLibelle , hauteurLigne);
		textField.setBounds( margin_left + largeurActuel + pTailleLibelle + 10, hauteurActuel, pNbrColonne * 10  , hauteurLigne);
		
		largeurActuel = largeurActuel + pTailleLibelle + (pNbrColonne * 10) + 10;
		
		addSpaceVertical();
		
	}	
	
	/**
	 * Ajout d'un composant type case à cocher
	 * @param pNom
	 * @param pLibelle
	 * @param pTailleLibelle
	 */
	private void addComposantCheckBox( String pNom, String pLibelle, int pTailleLibelle)
	{
		JCheckBox chk = new JCheckBox(pLibelle);
		panel.add(chk);
		listCheckBox.put(pNom, chk);
		// Check boxes ignore largeurActuel and always sit at the left margin.
		chk.setBounds( margin_left , hauteurActuel, pTailleLibelle , hauteurLigne);
		
		addSpaceVertical();
	}
	
	/**
	 * Ajout d'un composant Texte
	 * @param pNom
	 * @param pTailleLibelle
	 * @param pText
	 */
	private void addComposantText( String pNom, int pTailleLibelle, String pText)
	{
		// The label is not registered under pNom, so it cannot be read back or changed by name.
		JLabel label = new JLabel(pText);
		panel.add(label);
		
		label.setBounds( margin_left + largeurActuel, hauteurActuel, pTailleLibelle , hauteurLigne );
		
		largeurActuel = largeurActuel + pTailleLibelle  + 10;
		
		addSpaceVertical();
	}	
	
	/**
	 * Ajouter un composant texte d'entrée de type mot de passe
	 * @param pNom
	 * @param pLibelle
	 * @param pNbrColonne
	 * @param pTailleLibelle
	 */
	public void addPasswordText( String pNom, String pLibelle, int pNbrColonne, int pTailleLibelle, String pValue)
	{
		addComposantPassword(pNom, pLibelle, pNbrColonne, pTailleLibelle);
		// The value can only be set once the component is registered under pNom.
		this.setInputTextValue(pNom, pValue);
	}	
	
	/**
	 * Ajouter un composant texte d'entrée
	 * @param pNom
	 * @param pLibelle
	 * @param pNbrColonne
	 * @param pTailleLibelle
	 */
	public void addInputText( String pNom, String pLibelle, int pNbrColonne, int pTailleLibelle, String pValue)
	{
		addComposantInputText(pNom, pLibelle, pNbrColonne, pTailleLibelle);
		this.setInputTextValue(pNom, pValue);
	}
	
	/**
	 * Ajout d'un composant type case à cocher
	 * @param pNom
	 * @param pLibelle
	 * @param pTailleLibelle
	 */
	public void addCheckBox( String pNom, String pLibelle, int pTailleLibelle, boolean pValue)
	{
		addComposantCheckBox(pNom, pLibelle, pTailleLibelle);
		this.setCheckBoxValue(pNom, pValue);
	}
	
	/**
	 * Ajout d'un composant Texte
	 * @param pNom
	 * @param pTailleLibelle
	 * @param pText
	 */
	public void addText( String pNom, int pTailleLibelle, String pText)
	{
		addComposantText( pNom,  pTailleLibelle,  pText);
	}
	
	/**
	 * Récupérer la valeur d'un composant de type texte
	 * @param pNom
	 * @return
	 */
	public String getInputTextValue( String pNom)
	{
		// An unknown name gives null from the map and then a NullPointerException. Check-box names
		// live in a separate map and are unknown here.
		return this.listTextField.get(pNom).getText();
	}
	
	/**
	 * Intialiser la valeur d'un composant de type texte
	 * @param pNom
	 * @param pValue
	 */
	public void setInputTextValue( String pNom, String pValue)
	{
		this.listTextField.get(pNom).setText(pValue);
	}
	
	/**
	 * Récupérer la valeur d'un composant de type à cocher
	 * @param pNom
	 * @return
	 */
	public boolean getCheckBoxValue( String pNom)
	{
		// Only names added through addCheckBox are found; any other name throws
		// NullPointerException.
		return this.listCheckBox.get(pNom).isSelected();
	}
	
	/**
	 * Initialiser la valeur d'un composant de type à cocher
	 * @param pNom
	 * @param pValue
	 */
	public void setCheckBoxValue( String pNom, boolean pValue)
	{
		this.listCheckBox.get(pNom).setSelected(pValue);
	}	
	
	/**
	 * Désactiver les champs indiqués (aucun traitement effectué)
	 * @param pNom
	 */
	public void desactiver(String... pNom)
	{
	    List<String> listChamp = Arrays.asList(pNom);
	    for (String s : listChamp) {
		
	    }

	}
	
	/**
	 * Construire le panel final
	 * @return
	 */
	public JPanel BuildPanel()
	{
		// Returns the same panel that was given or created, with every component already added.
		return panel;
	}
	
}
