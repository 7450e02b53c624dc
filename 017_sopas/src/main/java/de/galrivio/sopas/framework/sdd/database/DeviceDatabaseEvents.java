package de.galrivio.sopas.framework.sdd.database;

import java.io.File;

/**
 * this class represents the events of the device database.
 * an event object has to be evaluated by the receiving entity.
 * all sub classes provide relevant informations for displaying status
 * to the user (e.g. progressbars)
 */
public final class DeviceDatabaseEvents {

  /**
   * this is the baseclass for all events the device database generates.
   */
  public static interface IDatabaseEvent {
  }

  /**
   * is sent if a file is loaded.
   * {@link #getFile()} shows the current file and {@link #getPercent()} can be used to
   * update an indicator for the user
   */
  public static class LoadingFile implements IDatabaseEvent {

    private final File m_file;
    private final int m_percent;

    /**
     * The percent is stored exactly as given, with no range check. Package-private constructors
     * mean only this package creates events.
     */
    LoadingFile(File file, int percent) {
      this.m_file = file;
      this.m_percent = percent;
    }

    public File getFile() {
      return m_file;
    }

    public int getPercent() {
      return m_percent;
    }
  }

  /**
   * this is used to indicate the progress of a synchronization.
   */
  public static class Synchronizing implements IDatabaseEvent {

    private final int m_percentage;

    /**
     * The percentage is stored exactly as given, with no range check.
     */
    Synchronizing(int percentage) {
      this.m_percentage = percentage;
    }

    public int getPercentage() {
      return m_percentage;
    }
  }

  /**
   * this is sent when the device with the given ident is uninstalled.
   */
  public static class UninstallIdent implements IDatabaseEvent {

    private final Ident m_ident;

    /**
     * Carries the Ident of the device being uninstalled, exactly as passed in.
     */
    UninstallIdent(Ident ident) {
      this.m_ident = ident;
    }

    public Ident getIdent() {
      return m_ident;
    }

  }

}
