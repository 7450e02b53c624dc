package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.List;

/**
 * This interface represent a single board inside a SICK Service Pack. 
 * A board consist of multiple components respectively AddOns 
 */
public interface IBoard
{
  /**
   * Returns the list of components inside the board
   * @return list of components
   */
  List<IComponent> getComponents();
  
  /**
   * Returns the index of the board inside the firmware
   * @return index of the board
   */
  int getIndex();
}
