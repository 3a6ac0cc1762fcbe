/*
 * Icon label that becomes a drag source and drop target once InitDragAndDrop installs a
 * TransfertHandlerJLabel. Before that call RecupererDropData returns an empty string, while
 * setDragMessage and InitOnDropEvent need the handler to exist.
 */
package com.dallavio.signature.integration.ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

// Etiquette supportant le drag and drop
public class JLabelDrag extends JLabel {

    private static final long serialVersionUID = -5394773509867726722L;
    private TransfertHandlerJLabel transfertHandler = null;
    /**
     * Both flags stay true when the one-argument constructor is used.
     */
    private boolean acceptDrag = true;
    private boolean acceptDrop = true;

    public JLabelDrag(ImageIcon iconSign) {
	super(iconSign);
    }

    public JLabelDrag(ImageIcon iconSign, boolean pAcceptDrag, boolean pAcceptDrop) {
	super(iconSign);
	this.acceptDrag = pAcceptDrag;
	this.acceptDrop = pAcceptDrop;
    }

    /**
     * Changer l'image d'un JLabel
     * 
     * @param pIcon
     */
    @SuppressWarnings("unused")
    private void ChangerImageIcon(ImageIcon pIcon) {
	if (pIcon != null) {
	    this.setIcon(pIcon);
	}
    }

    /**
     * Récupérer les données
     * 
     * @return
     */
    public String RecupererDropData() {
	if (this.transfertHandler == null) {
	    return "";
	} else {
	    return this.transfertHandler.getMessage();
	}
    }

    /**
     * Changer le message à déplacer
     * 
     * @param pMessage
     */
    public void setDragMessage(String pMessage) {
	this.transfertHandler.setMessage(pMessage);
    }

    /**
     * Initialiser le drag and drop
     * 
     * @param pMessage
     */
    public void InitDragAndDrop(String pMessage) {
	// acceptDrop is fixed into the handler here; each further call replaces the handler and adds
	// one more mouse listener.
	this.transfertHandler = new TransfertHandlerJLabel(pMessage, acceptDrop);
	setTransferHandler(this.transfertHandler);
	addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		JComponent lab = (JComponent) e.getSource();
		TransferHandler handle = lab.getTransferHandler();
		// A press starts a COPY drag, or a NONE export when dragging is disabled.
		if (acceptDrag)
		    handle.exportAsDrag(lab, e, TransferHandler.COPY);
		else
		    handle.exportAsDrag(lab, e, TransferHandler.NONE);
	    }
	});
    }

    /**
     * Déclencher une action lors du drop
     * @param e
     */
    public void InitOnDropEvent(IDropEvent e)
    {
	// Requires InitDragAndDrop to have run first.
	this.transfertHandler.initOnDropEvent(e);
    }
    
}
