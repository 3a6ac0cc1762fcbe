/*
 * Callbacks for connection, closing and received text message events.
 */
package com.dallavio.signature.integration.websocket;

public interface IListenerWebSocket {

	void onConnection();
	
	void onCloseApp();

	void onCloseConnection();
	
	void onReceptionMessage(String pMessage);

}
