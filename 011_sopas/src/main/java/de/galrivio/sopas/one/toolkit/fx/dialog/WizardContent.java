/*
 * Abstract model behind Wizard: it owns the pages and the current one, moves between them on back,
 * next and finish, and is told when the window shows, hides and closes.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;

public abstract class WizardContent {

  protected abstract void init();

  protected abstract void terminate();

  protected abstract BooleanProperty firstPageProperty();

  protected abstract BooleanProperty lastPageProperty();

  protected abstract ObjectProperty<? extends WizardPage> currentPageProperty();

  protected abstract void back();

  protected abstract void next();

  /**
   * Returning false keeps the wizard open.
   */
  protected abstract boolean finish();

  protected abstract void show();

  protected abstract void hide();

}
