package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;

/**
 * The {@link ITelegramConnection} that owns the packet connection of a device. Besides sending and
 * receiving it keeps the {@link AddressingMode} used for each hub address behind it.
 */
public interface ITelegramMasterConnection extends ITelegramConnection {

  /**
   * Registers the {@link AddressingMode} to enforce for telegrams to the given hub address.
   * 
   * @param hubAddress the hub address
   * @param mode the addressing mode for this hub address
   */
  void registerHubAddressingMode(HubAddress hubAddress, AddressingMode mode);

  /**
   * Returns the {@link AddressingMode} for the given hub address, the connection's default one if
   * none was registered for it.
   * 
   * @param hubAddress the hub address
   * @return the addressing mode
   */
  AddressingMode getAddressingMode(HubAddress hubAddress);
}
