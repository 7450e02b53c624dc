package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;

/**
  * This class can be implemented to accept information
  * on the progress of SPC Read and Write actions.
  */
public abstract class SpcProgressListener
{
  /**
   * Default ignores progress; override to receive done and total counts.
   */
  public void progess(IDADevice device, IDACidItem variable, int done, int total)
  {
  }
}
