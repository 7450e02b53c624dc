/*
 * Records cleanup work to be carried out later through dispose: removing a change listener,
 * undoing a bidirectional binding, or running any Runnable.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public interface IDFXCleanupStack {
  <T> void pushRemoveListenerTask(ObservableValue<T> targetProperty, ChangeListener<? super T> changeListener);

  <T> void pushUnbindBidirectional(Property<T> targetProperty, Property<T> sourceProperty);

  void pushTask(Runnable r);

  void dispose();
}
