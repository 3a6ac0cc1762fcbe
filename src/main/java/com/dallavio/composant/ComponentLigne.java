/*
 * Empty JComponent subclass that the builder uses for both line and blank components.
 */
package com.dallavio.composant;

import javax.swing.JComponent;

public class ComponentLigne extends JComponent {
}
