package de.galrivio.sopas.settingseditor;

import java.util.List;

/**
 * Implementing class searches for avalialbe serial ports.
 *
 */
@FunctionalInterface
public interface ISerialPortDetector
{
 /**
  * Returns a list with available serial ports for the current host.
  *
  * @return a list with avalaible serial ports.
  */
  List<String> detectSerialPorts();
}
