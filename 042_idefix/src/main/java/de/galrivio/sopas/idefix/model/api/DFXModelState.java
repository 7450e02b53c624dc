package de.galrivio.sopas.idefix.model.api;

/**
 * The state of the model determines it's accessibility.
 */
public enum DFXModelState {
  /**
   * A created model received the up broadcast.
   */
  UP,
  /**
   * A new model was created from sensor group data structure from sensor group baseline.
   */
  NEW_CREATED,
  /**
   * A new model was created from the sensor group data structure from file.
   */
  EXISTING_CREATED,
  /**
   * A started model can communicate with the device. Communication to the backend is not allowed. Communication is supposed to be the initial data
   * population.
   */
  RUNNING,
  /**
   * A model in this state can communicate data from the device. Communication to the backend is not allowed.
   */
  CONFIGURED,
  /**
   * A model in this state can setup all channels that it needs for the use with the device.
   */
  COMMUNICATION_SET,
  /**
   * A configured model is in this state when it is going online. The driver performs initialization stuff.
   */
  GOING_ONLINE,
  /**
   * A model that can fully communicate to the device and the backend
   */
  ONLINE,
  /**
   * A state for check slot assignment.
   */
  CHECK_CONNECTION,
  /**
   * A model in this state is going offline. All communication will stop eventually. It is not allowed to communicate to the device any longer.
   */
  GOING_OFFLINE,
  /**
   * A model in this state can no longer communicate with the device or any other instance besides the model subscribing to this.
   */
  DESTROYED,
  /**
   * A model in this state was abandonded and will not be destroyed. It's an abandoned zombie that is waiting for evil to be wiped.
   */
  ZOMBIE,
}
