package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.zero.apiimpl.spc.SpcAccess;

/**
  * Factory for ISpcAccess
  */
public class SpcAccessFactory
{
  private static SpcAccessFactory ms_instance;


  private SpcAccessFactory()
  {
    // Use static factory method
  }


  /**
    * Static factory method to get an instance.
    * 
    * @return the instance
    */
  public static SpcAccessFactory getInstance()
  {
    // Created lazily on the first call, then the same instance is returned each time.
    if (ms_instance == null)
    {
      ms_instance = new SpcAccessFactory();
    }
    return ms_instance;
  }


  /**
    * Factory method to create an instance.
    * 
    * @return the spc access instance
    */
  public ISpcAccess createSpcAccess()
  {
    // Each call returns a new SpcAccess; no state is shared.
    return new SpcAccess();
  }
}
