package de.galrivio.sopas.communication.cola;

/**
 * Scan procedure by scan (or autodetect) {@link IPacketConnection} media devices.
 * Is possible to build a procedure to respond from a custom device.
 * An example use this procedure to make the {@link IScanner} scan devices also on {@link Media#ETHERNET}.
 */
interface IScanProcedure {

  /**
   * Scan method when user call {@link IScanner#scanBroadcast(java.util.Set, PacketConnectionListener)} and
   * {@link IScanner#scan(ConnectInfo, PacketConnectionListener)}
   * @param connectInfo ConnectInfo where scan procedure works on
   * @param listener Listener for errors
   * @return One of {@link IScanResult#SUCCESS}, {@link IScanResult#EXCLUDED}, {@link IScanResult#NO_DEVICE} or {@link IScanResult#ERROR}
   */
  IScanResult scan(ConnectInfo connectInfo, PacketConnectionListener listener);
}
