package de.galrivio.sopas.communication.cola;

/**
 * Result codes 0 to 4. Every code, including ERROR, lets the scan continue.
 */
public interface IScanResult {

  /** There was a device at this address. Scan should continue */
  int SUCCESS = 0;

  /** There was no device at this address. Scan should continue */
  int NO_DEVICE = 1;

  /** There was an internal Error scanning this address. Scan should continue */
  int ERROR = 2;

  /** The scan for {@link ConnectInfo} was excluded by external circumstances. Scan should continue */
  int EXCLUDED = 3;

  /** Don't print anything. Scan should continue */
  int SKIPPED = 4;

  int getResult();

  /** <b>null</b> is valid here if no device is available */
  ConnectInfo getConnectInfo();

}
