package de.galrivio.sopas.zero.api.spc.localization;

import java.util.List;

/**
 * class repesents (part of) the localization data for a parameter set. Here a particular language, which is describted by a name/code, like "English" (not
 * "EN") and a list of countries with this language.
 * 
 */
public interface ISpcLanguage
{
  /**
   * 
   * Get the name of the language, like "English", "German" or some code, like "FR".
   * 
   * @return String the name
   */
  public String getName();

  /**
   * Get a country list, for regions, where this language is spoken .
   * 
   * @return List&lt;{@link ISpcCountry}&gt; a List
   */
  public List<ISpcCountry> getCountries();
}
