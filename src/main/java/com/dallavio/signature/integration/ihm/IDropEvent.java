/*
 * Callback receiving the text a drop delivers to a window.
 */
package com.dallavio.signature.integration.ihm;

public interface IDropEvent {
    void OnDropEvent(String pDonnees);
}
