package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.StringProperty;

import javax.annotation.Nonnull;

/**
 * Interface for some observable properties of the device.
 */
public interface IDFXDeviceProperties
{
   /**
    * Observes the ident name of the device.
    * @return Device ident name property.
    */
   ReadOnlyStringProperty deviceIdentNameProperty ();

   /**
    * Obtains the ident name of the device.
    * @return Device ident name.
    */
   String getDeviceIdentName ();

   /**
    * Observes the ident version of the device.
    * @return Device ident version property.
    */
   ReadOnlyStringProperty deviceIdentVersionProperty ();

   /**
    * Obtains the ident version of the device.
    * @return Device ident version.
    */
   String getDeviceIdentVersion ();

   /**
    * Observes the serial number of the device.
    * @return Observable serial number.
    */
   ReadOnlyStringProperty serialNumberProperty ();

   /**
    * Obtains the serial number of the device.
    * @return Serial number.
    */
   String getSerialNumber ();

   /**
    * Gets the location name value for writing.
    * @return Location name value representation with writing possibility.
    */
   IDFXStringValue locationNameValue ();

   /**
    * Gets the location name property for reading and writing.
    * Use {@link #locationNameValue} for writing the location name.
    * @return Location name property.
    */
   StringProperty locationNameProperty ();

   /**
    * Helper to set location name via fluent API.
    * @param a_locationName Location name as String.
    * @return Device properties instance.
    */
   IDFXDeviceProperties setLocationName (@Nonnull String a_locationName);

   /**
    * Gets the location name of device.
    * @return Location name.
    */
   String getLocationName ();
}
