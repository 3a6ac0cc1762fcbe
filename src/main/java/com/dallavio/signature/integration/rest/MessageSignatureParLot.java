/*
 * Abstract pairing of one MessageSignature with a deposit identifier that stays 0 until setIdDepot
 * is called; subclasses serialise it in toJSON.
 */
package com.dallavio.signature.integration.rest;

public abstract class MessageSignatureParLot
{
	protected MessageSignature infoSignature;
	protected int idDepot;
	
	public MessageSignatureParLot() 
	{
		super();
	}
	
	public void setInfoSignature(MessageSignature signature)
	{
		infoSignature=signature;
	}
	
	public void setIdDepot(int pIdDepot)
	{
		idDepot=pIdDepot;
	}
	
	public abstract String toJSON();



}
