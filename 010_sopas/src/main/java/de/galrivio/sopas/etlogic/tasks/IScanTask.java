package de.galrivio.sopas.etlogic.tasks;

/**
 * Interface for a task that can scan
 *
 */
public interface IScanTask {
  
  /**
   * Triggers the scan process
   */
  public void doScan();

}
