/*
 * Answers password callbacks by showing one modal, always-on-top dialog per callback, holding the
 * prompt and a PIN field. The typed characters are copied into the callback only when OK is
 * chosen.
 */
package com.dallavio.utils;

import java.awt.GridLayout;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Demande le code PIN du token PKCS#11 dans une boîte de dialogue modale.
 */
public class DialogCallbackHandler implements CallbackHandler {

	@Override
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			// Any other callback type aborts the loop, so callbacks after it get no answer.
			if (!(callback instanceof PasswordCallback)) {
				throw new UnsupportedCallbackException(callback);
			}
			PasswordCallback pc = (PasswordCallback) callback;

			JPasswordField pin = new JPasswordField(20);
			JPanel panel = new JPanel(new GridLayout(2, 1));
			panel.add(new JLabel(pc.getPrompt()));
			panel.add(pin);

			// Overriding selectInitialValue puts keyboard focus in the PIN field when the dialog
			// opens, instead of on a button.
			JOptionPane pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
				@Override
				public void selectInitialValue() {
					pin.requestFocusInWindow();
				}
			};
			JDialog dialog = pane.createDialog("Code PIN");
			dialog.setAlwaysOnTop(true);
			dialog.setVisible(true);
			dialog.dispose();

			// Cancelling or closing the window leaves the password unset; calling equals on the
			// Integer copes with getValue returning null.
			if (Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
				pc.setPassword(pin.getPassword());
			}
		}
	}

}
