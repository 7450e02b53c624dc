/*
 * Contract for showing message boxes: handle returns without a result, while both handleAndWait
 * methods return the answer, either a MessageOption or a decision enum value.
 */
package de.galrivio.sopas.one.toolkit.fx.messagebox;

/**
 * A message box handler
 */
public interface IMessageBoxHandler {

    void handle(final MessageBoxContent messageBoxContent);

    MessageOption handleAndWait(final MessageBoxContent messageBoxContent);

    <T extends Enum<T>> T handleAndWait(final DecisionBoxContent<T> decisionBoxContent);
}
