package de.galrivio.sopas.etlogic.tasks.rearranger;

import javafx.beans.binding.BooleanExpression;

/**
 * The command stack of rearranges to allow undo/redo operations.
 */
public interface IRearrangeCommandStack {
    /**
     * Must called from FX thread.
     *
     * @return true if the stack position is on the first command.
     */
    BooleanExpression isOnFirst();

    /**
     * Must called from FX thread.
     *
     * @return true if the stack position is on the last command.
     */
    BooleanExpression isOnLast();

    /**
     * Adds a command to the stack.
     *
     * @param command to add.
     */
    void push(RearrangeCommand command);

    /**
     * Pops current position by one and undo the command of the stack.
     */
    void undo();

    /**
     * Pushes current position by one and redo the command of the stack.
     */
    void redo();

    /**
     * Resets the stack.
     */
    void reset();
}
