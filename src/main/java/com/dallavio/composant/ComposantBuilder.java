package com.dallavio.composant;

import com.dallavio.signature.UtilsOS;
import com.dallavio.signature.integration.ihm.JLabelDrag;

import java.awt.Color;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import org.xhtmlrenderer.simple.XHTMLPanel;

/**
 * @description
 *              Permet de créer un composant suivant son type.
 *              Affecter un nom à ce  composant, seul le nom permet de le retrouver.
 */
public class ComposantBuilder {

    /**
     * Shared background for text buttons, applied only outside macOS.
     */
    private static Color colorBt = new Color(85, 98, 136);

    /**
     * Permet de créer un bouton càd un composant de type JButton.
     * La couleur est adaptée suivant l'OS.
     * 
     * @param pNomComposant
     * @param pLibelle
     * @return
     */
    public static Composant creerBouton(String pNomComposant, String pLibelle) {
        final JButton bouton = new JButton(pLibelle);

        // On macOS the platform look is kept. Elsewhere the button gets a dark background, white
        // text and no focus ring.
        if (!UtilsOS.is_OS_MAC && !UtilsOS.is_OS_MAC_OSX) {
            bouton.setBackground(colorBt);
            bouton.setForeground(Color.WHITE);
            bouton.setFocusPainted(false);
        }
        return new Composant(pNomComposant, bouton);
    }

    /**
     * Permet de créer un bouton image càd un composant de type JButton avec une icône.
     * 
     * @param pNomComposant
     * @param pIcon
     * @return
     */
    public static Composant creerBoutonImage(String pNomComposant, ImageIcon pIcon) {
        final JButton bouton = new JButton(pIcon);
        // No border and a fixed light grey background (238, 238, 238) around the icon.
        bouton.setBorderPainted(false);
        bouton.setBackground(new Color(238, 238, 238));

        return new Composant(pNomComposant, bouton);
    }

    /**
     * Permet de créer un label de type JLabel
     * 
     * @param pNomComposant
     * @param pText
     * @return
     */
    public static Composant creerLabel(String pNomComposant, String pText) {
        return new Composant(pNomComposant, new JLabel(pText));
    }

    /**
     * Permet de créer un texte de type JTextArea
     * 
     * @param pNomComposant
     * @param pText
     * @return
     */
    public static Composant creerText(String pNomComposant, String pText) {
        return new Composant(pNomComposant, new JTextArea(pText));
    }

    /**
     * permet de créer un composant image avec la Jlabel
     * 
     * @param pNomComposant
     * @param pResourceImage
     * @return
     */
    public static Composant creerImage(String pNomComposant, URL pResourceImage) {
        final JLabel imageLabel = new JLabel();
        // The image is loaded from the URL when the icon is built.
        final ImageIcon ii = new ImageIcon(pResourceImage);
        imageLabel.setIcon(ii);

        return new Composant(pNomComposant, imageLabel);
    }

    /**
     * permet de créer un composant image glisser/déposer de type JLabelDrag
     * 
     * @param pNomComposant
     * @param pResourceImage
     * @return
     */
    public static Composant creerDragDrop(String pNomComposant, URL pResourceImage, boolean pActiverGlisser, boolean pActiverDeposer) {
        final ImageIcon ii = new ImageIcon(pResourceImage);
        final JLabelDrag drag = new JLabelDrag(ii, pActiverGlisser, pActiverDeposer);
        return new Composant(pNomComposant, drag);
    }

    /**
     * Permet de créer un composant progressbar de type JProgressBar.
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerProgressBar(String pNomComposant) {
        final JProgressBar progress = new JProgressBar();
        // Shows its value as text. With the maximum at 100 and the default minimum at 0, values
        // are percentages: for example, setValue(40) shows 40%.
        progress.setStringPainted(true);
        progress.setMaximum(100);
        return new Composant(pNomComposant, progress);
    }

    /**
     * Permet de créer un composant combobox de type JComboBox
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerComboBox(String pNomComposant) {
        // Raw JComboBox, so items may be any Object, which initComboBox(Composant, Object[])
        // relies on.
        final JComboBox comboBox = new JComboBox();
        comboBox.setBackground(Color.WHITE);
        return new Composant(pNomComposant, comboBox);
    }

    /**
     * Permet de créer un composant case à cocher de type JCheckBox
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerCheckBox(String pNomComposant, String pText) {
        final JCheckBox chk = new JCheckBox(pText);
        return new Composant(pNomComposant, chk);
    }

    /**
     * Permet de créer un composant bouton radio de type JRadioButton
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerRadioBox(ButtonGroup pRadioGroup, String pNomComposant, String pText) {
        final JRadioButton radio = new JRadioButton(pText);
        // Added to the caller's group so that only one radio button of that group is selected at a
        // time. The group stays owned by the caller.
        pRadioGroup.add(radio);
        return new Composant(pNomComposant, radio);
    }

    /**
     * Permet de créer un composant input de type JTextField
     * 
     * @param pNomComposant
     * @param pValeur
     * @return
     */
    public static Composant creerInput(String pNomComposant, String pValeur, int pLg) {
        final JTextField textField = new JTextField(pValeur);
        // Sets the preferred width in columns; it does not limit the length of the text.
        textField.setColumns(pLg);
        return new Composant(pNomComposant, textField);
    }

    /**
     * Permet de créer un composant inputpassword de type JPasswordField
     * 
     * @param pNomComposant
     * @param pValeur
     * @return
     */
    public static Composant creerInputPassword(String pNomComposant, String pValeur, int pLg) {
        final JPasswordField textField = new JPasswordField(pValeur);
        textField.setColumns(pLg);
        textField.setDragEnabled(true);
        return new Composant(pNomComposant, textField);
    }

    /**
     * Permet de créer un composant html de type XHTMLPanel dans un JScrollPane
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerWebView(String pNomComposant) {
        final XHTMLPanel cpXhtml = new XHTMLPanel();
        // The Composant holds the JScrollPane, not the XHTMLPanel, so getComponent returns the
        // scroll pane.
        final JScrollPane cpScrollPane = new JScrollPane(cpXhtml);
        cpScrollPane.setWheelScrollingEnabled(true);
        // There is never a horizontal bar; vertical scrolling appears as needed.
        cpScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        return new Composant(pNomComposant, cpScrollPane);
    }

    /**
     * Permet de créer un composant ligne
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerLigne(String pNomComposant) {
        return new Composant(pNomComposant, new ComponentLigne());
    }

    /**
     * Permet de créer un composant vide de type ComponentLigne
     * 
     * @param pNomComposant
     * @return
     */
    public static Composant creerComponent(String pNomComposant) {
        // Same component as creerLigne; only the name given by the caller differs.
        return new Composant(pNomComposant, new ComponentLigne());
    }
}
