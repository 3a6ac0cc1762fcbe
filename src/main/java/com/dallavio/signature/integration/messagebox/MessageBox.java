/*
 * Static helpers that show modal Swing message dialogs through JOptionPane. Each overload ends in
 * the four-argument ShowMessage and differs only in the title and icon type it passes. The
 * overloads taking a Logger first write "title : text" to that logger at error or info level, then
 * show the same dialog.
 */
package com.dallavio.signature.integration.messagebox;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.slf4j.Logger;

public class MessageBox 
{
	
	/**
	 * Without a title, the dialog is titled "Mot de passe" and uses the information icon.
	 */
	public static void ShowMessage(Component c, String Text)
	{
		ShowMessage(c, Text, "Mot de passe");
	}

	public static void ShowMessage(Component c, String Text, String Title)
	{
		ShowMessage(c, Text, Title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void ShowMessage(Component c, String Text, String Title, int messageType)
	{
		JOptionPane.showMessageDialog(c, Text, Title, messageType);
	}
	
	public static void ShowError(Component c, String Text, String Title)
	{
		ShowMessage(c, Text, Title, JOptionPane.ERROR_MESSAGE);
	}

	public static void ShowError(Component c, Logger pLog, String pText, String pTitle)
	{
		pLog.error(pTitle +" : " + pText);
		ShowError(c, pText, pTitle);
	}
	
	public static void ShowWarning(Component c, String Text, String Title)
	{
		ShowMessage(c, Text, Title, JOptionPane.WARNING_MESSAGE);
	}

	public static void ShowInfo(Component c, String Text, String Title)
	{
		ShowMessage(c, Text, Title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void ShowInfo(Component c, Logger pLog, String pText, String pTitle)
	{
		pLog.info(pTitle +" : " + pText);
		ShowInfo(c, pText, pTitle);
	}

}
