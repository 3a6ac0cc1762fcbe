/*
 * Contract for signing and sending deposits with a given certificate, or cancelling them; both
 * report failure by throwing ServicePostSignException.
 */
package com.dallavio.integration.post.rest.services;

import com.dallavio.certificat.loader.CertificatInfo;
import com.dallavio.integration.post.controller.DepotASigner;

import java.util.List;

public interface ServicePostSign {
	void signerEtEnvoyerDepots(List<DepotASigner>listDepots,CertificatInfo pCertInfo) throws ServicePostSignException;
	
	void annuler(List<DepotASigner>listDepots) throws ServicePostSignException;
}
