package de.galrivio.sopas.communication.cola;

/** 
 * Internal interface to abstract the various scanning procedures.
 * 
 */
interface IScanProcedure {
	
  /**
   * Scans a device. 
   * 
   * @param connectInfo
   * @return {@link ScanResult}
   */
  ScanResult scan(ConnectInfo connectInfo);
}
