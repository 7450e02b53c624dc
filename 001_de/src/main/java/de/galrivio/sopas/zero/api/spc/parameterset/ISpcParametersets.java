package de.galrivio.sopas.zero.api.spc.parameterset;

import java.util.List;

/**
 * Class for the complete contents of a parameter set. This main object describes several different parameter sets.
 * 
 */
public interface ISpcParametersets
{
  /**
   * Get the list of parameter sets provided inside the parameterset tag
   * 
   * @return List&lt;{@link ISpcParameterset}&gt; the list of parameter sets
   */
  public List<ISpcParameterset> getParametersets();

}
