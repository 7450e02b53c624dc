package de.galrivio.sopas.idefix.model.api;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;

/**
 * Represents information about the permissions of the user with regard to the subject of the current operation and
 * corresponds to the
 * current
 * {@linkplain DFXModel#getUserLevel()}.<br>
 * With the DFXUserLevel information is made available as to which user level is required for the respective operation
 * is required in order to obtain the necessary authorizations. DFXUserLevel.RUNENV would mean that an emulator is
 * started, but you do not want
 * this, the information makes sense that DFXUserLevel.AUTHORIZED is required.<br>
 * <br>
 * This type is built using the {@link Builder}.<br>
 * <br>
 * If any information is not available, it should be left to null so that iDEFIX does not display it.
 */
public class DFXUserLevelInformation {

  /**
   * The highest user level possible offline. Useful for iDEFIX to display to the user which level is needed to be able
   * to work with configuration files.
   */
  private final DFXUserLevel m_highestOfflineUserLevel;


  /**
   * This builder helps to configure and to create objects of the enclosing type.<br>
   * <br>
   * Use the configuration methods to configure the builder and
   * finally build() to create an instance.
   */
  public static class Builder {
    /**
     * The highest user level possible offline.
     */
    private DFXUserLevel m_highestOfflineUserLevel;

    /**
     * Sets the highest offline user level.<br>
     * Typically, this would be {@linkplain DFXUserLevel#AUTHORIZED}.
     *
     * @param level The user level.
     * @return This instance for method chaining.
     */
    public Builder highestOfflineUserLevel(final DFXUserLevel level) {
      // Null is allowed. If this setter is never called, the level stays null and is not
      // displayed.
      m_highestOfflineUserLevel = level;
      return this;
    }

    /**
     * Creates a new instance of DFXUserLevelInformation configured with the properties given to
     * this builder instance.
     *
     * @return DFXUserLevelInformation instance
     */
    public DFXUserLevelInformation build() {
      // Each call creates a new instance. The value is copied into a final field, so changing the
      // builder later does not alter objects already built.
      return new DFXUserLevelInformation(this);
    }
  }

  /**
   * This constructor creates a new instance of DFXUserLevelInformation by using Builder.<br>
   * @param builder The Builder which creates the properties.
   */
  private DFXUserLevelInformation(final Builder builder) {
    // This copies the builder's value; the builder is not kept.
    m_highestOfflineUserLevel = builder.m_highestOfflineUserLevel;
  }

  /**
   * Returns the highest user level possible offline. May be {@code null}.
   *
   * @return The highest possible offline user level or {@code null}.
   */
  public DFXUserLevel getHighestOfflineUserLevel() {
    return m_highestOfflineUserLevel;
  }
  
  
}
