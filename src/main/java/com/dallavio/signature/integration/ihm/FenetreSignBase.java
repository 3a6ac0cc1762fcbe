package com.dallavio.signature.integration.ihm;

import java.awt.event.ActionListener;

import javax.swing.JFrame;

// Fenêtre de base de la signature
public abstract class FenetreSignBase extends JFrame implements ActionListener, IDropEvent {

}
