/*
 * Abstract holder of batch message signatures, kept in insertion order; subclasses define how
 * toJSON serialises the list.
 */
package com.dallavio.signature.integration.rest;

import java.util.ArrayList;
import java.util.List;

public abstract class ListeMessageSignatureParLot
{
	protected List<MessageSignatureParLot> listeSignatures = new ArrayList<MessageSignatureParLot>();
	
	public ListeMessageSignatureParLot() 
	{
		super();
	}

	public void ajouterSignature(MessageSignatureParLot signature)
	{
		listeSignatures.add(signature);
	}
	
	public abstract String toJSON();

}
