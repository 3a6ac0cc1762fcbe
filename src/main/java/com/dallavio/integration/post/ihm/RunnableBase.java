package com.dallavio.integration.post.ihm;

import javax.swing.JFrame;

/**
 * Classe gérant l'execution de la signature en asynchrone. <br>
 *
 * Elle conserve la fenêtre associée à la tâche.
 */
public class RunnableBase implements Runnable {
	/**
	 * Does nothing here; subclasses override run and reach their window through getFrame.
	 */
	public void run() {

	}

	/**
	 * @return Frame
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * @param frame
	 *            Frame
	 */
	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	/** Frame. */
	private JFrame frame;

}
