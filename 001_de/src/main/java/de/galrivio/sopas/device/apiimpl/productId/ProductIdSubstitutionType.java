package de.galrivio.sopas.device.apiimpl.productId;

/**
 * Constant names are matched by valueOf against native type strings, so renaming one breaks
 * parsing.
 */
public enum ProductIdSubstitutionType
{
  /*
    Substitute with content of a device variable, defined by given path
  */
  Variable, 
  /*
    Substitute with content by calling a method defined by given path
  */
  Method,
  /*
    Substitute with content of the device's info structure
  */
  Device_Info
}
