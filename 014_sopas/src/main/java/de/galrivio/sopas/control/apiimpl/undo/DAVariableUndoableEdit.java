package de.galrivio.sopas.control.apiimpl.undo;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Represents an undo/redo operation on a single variable.
 */
final class DAVariableUndoableEdit extends AbstractUndoableEdit {
	private static final Logger LOG = Logger.getLogger(DAVariableUndoableEdit.class.getName());
	
	/**
	 * The variable touched by this undoable edit.
	 */
	private final IDAVariable m_variable;

	/**
	 * The old value to undo to.
	 */
	private final IDANode m_oldValue;

	/**
	 * The new value to redo to.
	 */
	private final IDANode m_newValue;

	/**
	 * The text describing the variable for presenting the edit.
	 */
	private String m_variableName;
	
	
	/**
	 * Both values must be root nodes; a null oldValue or newValue throws NullPointerException from
	 * getParent().
	 */
	DAVariableUndoableEdit(IDAVariable variable, IDANode oldValue, IDANode newValue, DAControl control) {
		if (variable == null) throw new NullPointerException("variable is null");
		if (oldValue.getParent() != null) throw new IllegalArgumentException("The given oldValue is not a root IDANode");
		if (newValue.getParent() != null) throw new IllegalArgumentException("The given newValue is not a root IDANode");
		m_variable = variable;
		// m_variable must be assigned first, because cloneIDANode reads from the field, not from
		// its parameter.
		m_oldValue = cloneIDANode(variable, oldValue);
		m_newValue = cloneIDANode(variable, newValue);
	}
	
	private IDANode cloneIDANode(IDAVariable variable, IDANode node) {
		try {
			// Reading the variable yields a node of the variable's own type, which then receives
			// the given node's content.
			IDANode l_result = m_variable.read();
			DAUtils.deepCopy(node, l_result);
			return l_result;
		}
		catch (DAException e) {
			// Any DAException from reading or copying is reported to the caller as a bad argument.
			throw new IllegalArgumentException("Type mismatch between variable and newValue");
		}
	}
	
	/**
	 * Finishes initialization by fetching additional information from
	 * the given <code>resources</code>.
	 * @param resources The resources to copy data from. Mustn't be <code>null</code>.
	 */
	public void prepare(IDAResources resources) {
		// Until this runs, getPresentationName() returns null, which also shows up in the undo and
		// redo log messages.
		m_variableName = resources.getVariableText(m_variable);
	}

	@Override
	public String getPresentationName() {
		return m_variableName;
	}
	
	@Override
	public boolean canUndo() {
		// Defers entirely to the state kept by AbstractUndoableEdit.
		if (super.canUndo()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean canRedo() {
		if (super.canRedo()) {
			return true;
		}
		return false;
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		try {
			// A failed device write is logged and turned into the Swing undo exception, so callers
			// only see CannotUndoException.
			m_variable.write(m_oldValue);
		}
		catch (DAException e) {
			LOG.log(Level.WARNING, "Error undoing write to variable " + getPresentationName());
			throw new CannotUndoException();
		}
	}
	
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		try {
			// Writes the value captured at construction, not whatever the caller's node holds now.
			m_variable.write(m_newValue);
		}
		catch (DAException e) {
			LOG.log(Level.WARNING, "Error redoing write to variable " + getPresentationName());
			throw new CannotRedoException();
		}
	}
}
