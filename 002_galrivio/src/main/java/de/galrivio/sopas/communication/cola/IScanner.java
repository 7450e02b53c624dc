package de.galrivio.sopas.communication.cola;

/**
 * Interface definition for a scanner.
 * 
 */
public interface IScanner {

  /**
   * Return details result for given scanInfos.
   * 
   * @param scanInfos
   * @param param		InfoToScan as a bitwise "or":ed mask
   * @return {@link ScanResult}s
   */
  ScanResult[] scan(ScanInfo[] scanInfos, int param);
}
