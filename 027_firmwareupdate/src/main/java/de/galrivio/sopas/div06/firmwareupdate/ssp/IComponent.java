package de.galrivio.sopas.div06.firmwareupdate.ssp;

/**
 * This interface represent a single component inside a SICK Service Pack. 
 * A component is part of a board
 */
public interface IComponent
{
  /**
   * The index of the component
   */
  int getIndex();
  
  /**
   * Returns the version of the component. This method can return a {@link SICKVersion} 
   * or a {@link Version}
   * @return version of component
   */
  AbstractVersion getVersion();
  
  /**
   * Returns the offset inside of the firmware file, where the firmware of this component starts
   * @return offset of component inside a firmware file
   */
  int getOffset();
}
