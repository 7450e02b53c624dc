/*
 * Wraps a JavaFX FileChooser and forwards most calls to one private delegate. It adds two
 * behaviours. Asterisks in an initial file name become underscores, and before any of the three
 * dialogs opens, an initial directory that no longer exists is cleared. A missing folder therefore
 * falls back to the platform's default location.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import java.io.File;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.stage.Window;

public class FileChooser {

  private final javafx.stage.FileChooser m_delegate = new javafx.stage.FileChooser();

  @Override public boolean equals(Object obj) {
    return m_delegate.equals(obj);
  }
  public ObservableList<javafx.stage.FileChooser.ExtensionFilter> getExtensionFilters() {
    return m_delegate.getExtensionFilters();
  }
  public File getInitialDirectory() {
    return m_delegate.getInitialDirectory();
  }
  public String getInitialFileName() {
    return m_delegate.getInitialFileName();
  }
  public javafx.stage.FileChooser.ExtensionFilter getSelectedExtensionFilter() {
    return m_delegate.getSelectedExtensionFilter();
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
  public ObjectProperty<String> initialFileNameProperty() {
    return m_delegate.initialFileNameProperty();
  }
  public ObjectProperty<javafx.stage.FileChooser.ExtensionFilter> selectedExtensionFilterProperty() {
    return m_delegate.selectedExtensionFilterProperty();
  }
  public void setInitialDirectory(File value) {
    m_delegate.setInitialDirectory(value);
  }
  public void setInitialFileName(String fileName) {
    // For example "scan*.log" becomes "scan_.log"; a null name throws a NullPointerException from
    // replaceAll.
    fileName = this.escapeInvalidChars(fileName);
    m_delegate.setInitialFileName(fileName);
  }
  public void setTitle(String value) {
    m_delegate.setTitle(value);
  }
  public void setSelectedExtensionFilter(javafx.stage.FileChooser.ExtensionFilter filter) {
    m_delegate.setSelectedExtensionFilter(filter);
  }
  public File showOpenDialog(Window ownerWindow) {
    // Ein nicht existierendes Verzeichnis wird erst zur Laufzeit auf null gesetzt.
    if (m_delegate.getInitialDirectory() != null) {
      // The clear happens on the delegate, so getInitialDirectory() returns null from then on,
      // even if the folder is created later.
      if (!m_delegate.getInitialDirectory().exists()) {
        m_delegate.setInitialDirectory(null);
      }
    }
    return m_delegate.showOpenDialog(ownerWindow);
  }
  /**
   * Returns the chosen files, or null when the dialog is cancelled.
   */
  public List<File> showOpenMultipleDialog(Window ownerWindow) {
    if (m_delegate.getInitialDirectory() != null) {
      if (!m_delegate.getInitialDirectory().exists()) {
        m_delegate.setInitialDirectory(null);
      }
    }
    return m_delegate.showOpenMultipleDialog(ownerWindow);
  }
  private String escapeInvalidChars(String filename) {
    // The pattern escapes the asterisk so it matches literally rather than acting as a regex
    // quantifier.
    return filename.replaceAll("\\*", "_");
  }
  public File showSaveDialog(Window ownerWindow) {
    // Same missing-directory check as the open dialogs, applied before saving.
    if (m_delegate.getInitialDirectory() != null) {
      if (!m_delegate.getInitialDirectory().exists()) {
        m_delegate.setInitialDirectory(null);
      }
    }
    return m_delegate.showSaveDialog(ownerWindow);
  }
  public StringProperty titleProperty() {
    return m_delegate.titleProperty();
  }
  @Override public String toString() {
    return m_delegate.toString();
  }
  
}
