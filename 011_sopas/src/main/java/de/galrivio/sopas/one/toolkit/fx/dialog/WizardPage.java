/*
 * Represents one wizard step. It holds its title, forward and backward validity flags and an
 * optional next-button caption as observable properties. Wizard binds its controls to these
 * properties while the page is current. Subclasses supply the content node and may override
 * activate and deactivate, which Wizard calls with the navigation direction when the page becomes
 * current or is left while the window shows.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public abstract class WizardPage {

  private final StringProperty m_titleProperty = new SimpleStringProperty();
  /**
   * Both flags start true, so a page that never changes them allows next, finish and back.
   */
  private final BooleanProperty m_nextButtonValidProperty = new SimpleBooleanProperty(true);
  private final BooleanProperty m_backButtonValidProperty = new SimpleBooleanProperty(true);
  /**
   * A null or empty caption keeps the arrow glyph on the next button instead of text.
   */
  private final StringProperty m_nextButtonText = new SimpleStringProperty(this, "nextButtonText", null);

  /**
   * Wizard binds its centre area to this property, so replacing the node updates the dialog while
   * the page is current.
   */
  public abstract ObjectProperty<Node> contentProperty();

  /**
   * Creates an untitled page whose title stays null until setTitle is called.
   */
  protected WizardPage() {
    this(null);
  }

  protected WizardPage(String title) {
    m_titleProperty.set(title);
  }

  public BooleanProperty validProperty() {
    return m_nextButtonValidProperty;
  }

  public void setValid(boolean valid) {
    m_nextButtonValidProperty.set(valid);
  }

  public boolean isValid() {
    return m_nextButtonValidProperty.get();
  }

  public BooleanProperty backwardsValidProperty() {
    return m_backButtonValidProperty;
  }

  public void setBackwardsValid(boolean valid) {
    m_backButtonValidProperty.set(valid);
  }

  public boolean isBackwardsValid() {
    return m_backButtonValidProperty.get();
  }

  public StringProperty titleProperty() {
    return m_titleProperty;
  }

  public void setTitle(String title) {
    m_titleProperty.set(title);
  }

  public String getTitle() {
    return m_titleProperty.get();
  }

  public StringProperty nextButtonTextProperty() {
    return m_nextButtonText;
  }

  public void setNextButtonText(String text) {
    m_nextButtonText.set(text);
  }

  public String getNextButtonText() {
    return m_nextButtonText.get();
  }

  protected void activate(Wizard.Direction dir) { }

  protected void deactivate(Wizard.Direction dir) { }

}
