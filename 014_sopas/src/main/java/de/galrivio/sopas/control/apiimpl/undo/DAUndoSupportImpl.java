/*
 * Adapts a Swing UndoManager to the undo support interface: edits are passed to the manager, and
 * variable edits are first prepared with the stored resources so they have a presentation name.
 */
package de.galrivio.sopas.control.apiimpl.undo;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.control.api.IDAUndoSupport;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class DAUndoSupportImpl implements IDAUndoSupport {
	private final UndoManager m_undoManager;
	private IDAResources m_resources;

	public DAUndoSupportImpl(UndoManager undoManager, IDAResources resources) {
		m_undoManager = undoManager;
		m_resources = resources;
	}

	public void clearUndoStack() {
		m_undoManager.discardAllEdits();
	}

	public void postEdit(UndoableEdit undoableEdit) {
		// Preparing before addEdit means the variable text is already set before the manager can
		// read the edit's name; other edits pass through unchanged.
		if( undoableEdit instanceof DAVariableUndoableEdit ) {
			((DAVariableUndoableEdit)undoableEdit).prepare(m_resources);
		}
		m_undoManager.addEdit(undoableEdit);
	}

	public void postVariableUndo(IDAVariable variable, IDANode oldValue,
			IDANode newValue, DAControl control) {
		postEdit(new DAVariableUndoableEdit(variable, oldValue, newValue, control));
	}
}
