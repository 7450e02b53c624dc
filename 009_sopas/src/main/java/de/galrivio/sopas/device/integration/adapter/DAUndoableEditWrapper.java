/*
 * Wraps an UndoableEdit and forwards each UndoableEdit method unchanged to the wrapped edit, so
 * callers get the wrapped edit's behaviour through a separate object.
 */
package de.galrivio.sopas.device.integration.adapter;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

class DAUndoableEditWrapper implements UndoableEdit {
    private final UndoableEdit m_edit;

    DAUndoableEditWrapper(UndoableEdit edit) {
        m_edit = edit;
    }

    /**
     * Not forwarded: returns the default identity string of the wrapper itself, not the wrapped
     * edit's description.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // Merging decisions stay with the wrapped edit, which receives anEdit itself, not a
        // wrapper around it.
        return m_edit.addEdit(anEdit);
    }

    @Override
    public boolean canRedo() {
        return m_edit.canRedo();
    }

    @Override
    public boolean canUndo() {
        return m_edit.canUndo();
    }

    @Override
    public void die() {
        m_edit.die();
    }

    @Override
    public String getPresentationName() {
        return m_edit.getPresentationName();
    }

    @Override
    public String getRedoPresentationName() {
        return m_edit.getRedoPresentationName();
    }

    @Override
    public String getUndoPresentationName() {
        return m_edit.getUndoPresentationName();
    }

    @Override
    public boolean isSignificant() {
        return m_edit.isSignificant();
    }

    @Override
    public void redo() throws CannotRedoException {
        m_edit.redo();
    }

    @Override
    public boolean replaceEdit(UndoableEdit anEdit) {
        return m_edit.replaceEdit(anEdit);
    }

    @Override
    public void undo() throws CannotUndoException {
        m_edit.undo();
    }

}
