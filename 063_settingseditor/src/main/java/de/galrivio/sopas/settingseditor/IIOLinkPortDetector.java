package de.galrivio.sopas.settingseditor;

import de.galrivio.iolink.communication.ConnectionId;

import java.util.List;

/**
 * Implementing class detect available IO links.
 *
 */
@FunctionalInterface
public interface IIOLinkPortDetector
{
  /**
   * Return a list with all avaible IO link ports.
   *
   * @return a list of avail io link ports.
   */
  List<ConnectionId> detectIOLinkPorts();
}
