package de.galrivio.sopas.zero.api.spc;

/**
  * Interface for providing the version information of one package
  */
public interface ISpcVersion
{
  /**
   * Boxed Integers, so any part may be null when unboxed.
   */
  public Integer getMajorVersion();


  public Integer getMinorVersion();


  public Integer getRevisionVersion();
}
