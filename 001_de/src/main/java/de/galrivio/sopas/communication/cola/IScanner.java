package de.galrivio.sopas.communication.cola;

/**
 * Interface definition for a scanner.
 * 
 */
public interface IScanner {

  /**
   * Scans the given scanInfos; results and progress go to the scanner listeners.
   * 
   * @param scanInfos
   * @param maxParallelScans the number of scans run at the same time
   */
  void scan(ScanInfo[] scanInfos, int maxParallelScans);

  /**
   * Scans the given scanInfos but those that match excludeConnections.
   */
  void scan(ScanInfo[] scanInfos, ScanInfo[] excludeConnections, int maxParallelScans);

  void addScannerListener(IScannerListener scannerListener);

  void removeScannerListener(IScannerListener scannerListener);

  void addScannerListener(ScannerListener scannerListener);

  void removeScannerListener(ScannerListener scannerListener);
}
