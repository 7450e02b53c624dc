package de.galrivio.sopas.zero.api.spc.localization;

import java.util.List;

/**
 * Class represating the exact information, about supported languages and countries for languages in a patameter set.
 * 
 */
public interface ISpcLocalization
{

  /**
   * Get a list of languages to support the parameterset using.
   * 
   * @return List&lt;{@link ISpcLanguage}&gt; as list
   */
  public List<ISpcLanguage> getLanguages();
}
