package de.galrivio.sopas.communication.cola;

/**
 * Interface definition for the callbacks of a scan: its progress and each result found.
 */
public interface IScannerListener {

  /**
   * Reports scan progress as a percentage.
   * 
   * @param percentage
   */
  void progress(int percentage);

  /**
   * Reports a device found by the scan.
   * 
   * @param result the result of the scan
   */
  void reportResult(IScanResult result);
}
