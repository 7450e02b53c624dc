package de.galrivio.sopas.zero.api.sdv;

import de.galrivio.sopas.zero.apiimpl.sdv.SdvAccess;

/**
  * Factory for ISdvAccess
  */
public class ZASdvAccessFactory
{
  private static ZASdvAccessFactory ms_instance;


  private ZASdvAccessFactory()
  {
    // Use static foactory method
  }


  /**
    * Static factory method to get an instance.
    * 
    * @return the instance
    */
  public static ZASdvAccessFactory getInstance()
  {
    // Created lazily on the first call and reused afterwards.
    if (ms_instance == null)
    {
      ms_instance = new ZASdvAccessFactory();
    }
    return ms_instance;
  }


  /**
    * Factory method to create an instance.
    * 
    * @return the sdv access instance
    */
  public ISdvAccess createSdvAccess()
  {
    // Returns a new access object on every call; nothing is shared between callers.
    return new SdvAccess();
  }
}
