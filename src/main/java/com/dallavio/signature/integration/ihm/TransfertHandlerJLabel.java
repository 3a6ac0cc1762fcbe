/*
 * Swing transfer handler that drags its stored text out as a copy. When drops are enabled, it
 * replaces that text with the dropped text and passes it to an optional listener. The same message
 * field serves both directions, so a successful drop changes what the next drag exports.
 */
package com.dallavio.signature.integration.ihm;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Gestionnaire du glisser/déposer d'un JLabelDrag : le message est transféré sous forme de texte
public class TransfertHandlerJLabel extends TransferHandler {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(TransfertHandlerJLabel.class);

    private String message;
    private boolean acceptDrop;
    private IDropEvent dropEvent = null;

    public TransfertHandlerJLabel(String pMessage, boolean pAcceptDrop) {
	this.message = pMessage;
	this.acceptDrop = pAcceptDrop;
    }

    @Override
    public int getSourceActions(JComponent c) {
	// Only copy is offered as a drag action.
	return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
	return new StringSelection(message);
    }

    @Override
    public boolean canImport(TransferSupport support) {
	// Drops are refused if the handler was built with pAcceptDrop false, or if the data has no
	// plain-text flavor.
	return acceptDrop && support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
	if (!canImport(support)) {
	    return false;
	}
	try {
	    // The message is overwritten before the listener is notified, so both the listener and
	    // later drags see the dropped text.
	    message = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
	} catch (Exception e) {
	    log.error("Impossible de récupérer les données déposées", e);
	    return false;
	}
	// A listener is optional; without one, the drop still updates the message.
	if (dropEvent != null) {
	    dropEvent.OnDropEvent(message);
	}
	return true;
    }

    public String getMessage() {
	return message;
    }

    public void setMessage(String pMessage) {
	this.message = pMessage;
    }

    /**
     * Action déclenchée lors du drop
     * @param pDropEvent
     */
    public void initOnDropEvent(IDropEvent pDropEvent) {
	this.dropEvent = pDropEvent;
    }

}
