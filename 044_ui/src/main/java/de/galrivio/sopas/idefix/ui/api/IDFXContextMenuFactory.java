/*
 * Creates a default context menu for a control and its bound value, plus one menu item that takes
 * a collection of values.
 */
package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;

import java.util.Collection;

import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;

public interface IDFXContextMenuFactory {
  IDFXContextMenu createDefaultContextMenu(Control control, IDFXReadOnlyValue<?> idefixValue);

  MenuItem createAddToDataloggerItem(Collection<IDFXReadOnlyValue<?>> idefixValues);
}
