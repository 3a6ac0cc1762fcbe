package com.dallavio.integration.post.app;

import com.dallavio.integration.post.controller.ApplicationController;

/**
 * Point d'entrée de l'application (lancée par le JNLP).
 */
public class AppSignature {

	public static void main(String[] args) {
		new ApplicationController().Start(args);
	}

}
