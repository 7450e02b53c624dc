package de.galrivio.sopas.zero.api.spc.localization;

/**
 * this interface represents a country related to a particular language as part of 
 * localization information belonging to a parameter set.
 * This mengt, one specific locale.
 * 
 */
public interface ISpcCountry
{
  /**
   * Get the country identifier, like "US" or "DE".
   * 
   * @return String the country value as string
   */
  public String getValue();

  /**
   * Get the name of the country.
   * 
   * @return {@link String} The name of the country
   */
  public String getName();
}
