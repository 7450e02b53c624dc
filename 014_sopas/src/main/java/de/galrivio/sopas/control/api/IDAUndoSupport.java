package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import javax.swing.undo.UndoableEdit;

/**
 * Interface for Undo support.
 * 
 * Framework implementors should use this for undo support integration
 * with Java undo frameworks.
 * ET implementors can use this for generic undo support or they could
 * implement sophisticated undo support specially tailored to their
 * project.
 *
 */
public interface IDAUndoSupport {

	/**
	 * Post an edit to be added to the undo stack.
	 * @param edit the edit to be added.
	 */
	public void postEdit(UndoableEdit edit);

	/**
	 * Clear the undo stack for this context.
	 */
	public void clearUndoStack();
	
	/**
	 * Posts a variable undo.
	 * @param node The variable that has been modified.
	 * @param newValue the new value of the variable.
	 * @param oldValue the old value of the variable.
	 * @param control the control the modification belongs to.
	 */
	public void postVariableUndo(IDAVariable node, IDANode newValue, IDANode oldValue, DAControl control);
}
