/*
 * Builds GridBag constraints that use one weight for both axes, with fixed 4-pixel internal
 * padding and 4-pixel insets on every side.
 */
package de.galrivio.deployment.packageloader.gui.config;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GuiTools {

	public static GridBagConstraints getConstraint(int x, int y,double weight, int align,int xspan,int fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.weightx = weight;
		c.weighty = weight;
		c.anchor = align;
		c.ipadx = 4;
		c.ipady = 4;
		c.insets = new Insets(4,4,4,4);
		c.gridwidth = xspan;
		c.fill = fill;
		return c;
	}
	
}
