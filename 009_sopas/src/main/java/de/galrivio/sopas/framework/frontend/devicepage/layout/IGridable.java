/*
 * Declares one method, getSGLGrid, by which implementers return a Dimension.
 */
package de.galrivio.sopas.framework.frontend.devicepage.layout;

import java.awt.Dimension;

public interface IGridable {
	public Dimension getSGLGrid();
}
