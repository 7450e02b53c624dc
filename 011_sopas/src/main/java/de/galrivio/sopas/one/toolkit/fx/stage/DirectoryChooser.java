/*
 * Wraps a JavaFX DirectoryChooser, forwarding title, initial directory, dialog display and the
 * Object methods to one private delegate created with the wrapper.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.stage.Window;

public class DirectoryChooser {

  private final javafx.stage.DirectoryChooser m_delegate = new javafx.stage.DirectoryChooser();

  @Override public boolean equals(Object obj) {
    return m_delegate.equals(obj);
  }
  public File getInitialDirectory() {
    return m_delegate.getInitialDirectory();
  }
  public String getTitle() {
    return m_delegate.getTitle();
  }
  @Override public int hashCode() {
    return m_delegate.hashCode();
  }
  public ObjectProperty<File> initialDirectoryProperty() {
    return m_delegate.initialDirectoryProperty();
  }
  public void setInitialDirectory(File value) {
    m_delegate.setInitialDirectory(value);
  }
  public void setTitle(String value) {
    m_delegate.setTitle(value);
  }
  /**
   * Blocks until the dialog closes, returning the chosen directory or null when nothing was
   * selected.
   */
  public File showDialog(Window ownerWindow) {
    return m_delegate.showDialog(ownerWindow);
  }
  public StringProperty titleProperty() {
    return m_delegate.titleProperty();
  }
  @Override public String toString() {
    return m_delegate.toString();
  }
  
  
}
