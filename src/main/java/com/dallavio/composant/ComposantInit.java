package com.dallavio.composant;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.xhtmlrenderer.simple.XHTMLPanel;

/**
 * Quelques méthodes utiles pour intéragir avec les composants.
 */
public class ComposantInit {


    /**
     * Initialiser la combobox <code>pComposant</code> avec comme élément(s)
     * ceux de la liste <code>pListValue</code>.
     * 
     * @param pComposant composant combo Box
     * @param pListValue liste de valeur
     * @param pEnTete label optionnel si l'on ne veut pas d'entête il doit être nul
     */
    @SuppressWarnings("unchecked")
    public static void initComboBox(Composant pComposant, List<String> pListValue, String pEnTete) {
        // The component must be a JComboBox, otherwise the cast throws ClassCastException.
        final JComboBox comboBox = (JComboBox) pComposant.getComponent();
        // Existing items are removed first, so repeated calls replace rather than append.
        comboBox.removeAllItems();

        if (pEnTete != null) {
            // The header goes first, at index 0, and is selected because it is the first item
            // added.
            comboBox.addItem(pEnTete);
        }

        // pListValue must not be null. An empty list leaves only the header, if any.
        for (final String value : pListValue) {
            comboBox.addItem(value);
        }
    }

    /**
     * Initialiser la combobox <code>pComposant</code> avec comme élément(s)
     * ceux de la liste <code>pListValue</code>.
     * 
     * @param pComposant
     * @param pListValue
     */
    public static void initComboBox(Composant pComposant, Object[] pListValue) {
        final JComboBox comboBox = (JComboBox) pComposant.getComponent();
        comboBox.removeAllItems();

        for (final Object item : pListValue) {
            comboBox.addItem(item);
        }
    }

    /**
     * Initialiser le label <code>pComposant</code> avec le texte
     * <code>pText</code>.
     * 
     * @param pComposant
     * @param pText
     */
    public static void initText(Composant pComposant, String pText) {
        final JLabel text = (JLabel) pComposant.getComponent();
        text.setText(pText);
    }

    public static void initHtml(Composant pComposant, InputStream pInput) {
        // Expects the XHTMLPanel itself, not a scroll pane around it.
        XHTMLPanel cpXhtml = (XHTMLPanel) pComposant.getComponent();

        try {
            cpXhtml.setDocument(pInput, "");
        } catch (final Exception e) {

            // si une erreur arrive on prends une page vide
            try {
                // On any failure, a minimal empty document is shown instead. An error in this
                // fallback is ignored, so the method never throws from either setDocument call.
                final InputStream input = new ByteArrayInputStream("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head></html>".getBytes());
                cpXhtml.setDocument(input, "");
            } catch (final Exception e1) {

            }

        }

    }
}
