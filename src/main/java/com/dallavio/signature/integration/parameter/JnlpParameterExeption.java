/*
 * Checked exception with no message or cause, thrown when JNLP parameters fail validation.
 */
package com.dallavio.signature.integration.parameter;

public class JnlpParameterExeption extends Exception
{

	public JnlpParameterExeption() 
	{
		super();
	}

}
