package de.galrivio.sopas.fxgui;

import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;

/**
 * The enum property class.
 *
 * @param <T> the enum type
 */
public class EnumProperty<T extends Enum<?>>
   extends SimpleObjectProperty<T> {

   /** The enum. */
   private final Class<T> m_theEnum;

   /** Holds the properties for each enum in the list. */
   private final Map<T, ReadOnlyBooleanWrapper> m_enumIsProperties;

   /**
    * Constructor to set the enum. Nobody else should create this property from
    * outside this library.
    * <p>
    * The property automatically creates an "enum is" property for every
    * value of <code>theEnum</code>. They can be accessed via
    * {@link #enumIsProperty(Enum)}.
    * </p>
    * @param theEnum the values() method should be provided by the theEnum
    */
   EnumProperty( final Class<T> theEnum ) {
      // Starts null, so every "enum is" property starts false.
      super( null );
      this.m_theEnum = theEnum;
      // m_theEnum is assigned first; the map observes this property, which is already usable
      // because the superclass is initialised.
      this.m_enumIsProperties = EnumBindings.createEnumIsProperties(
            theEnum, this );
   }

   /**
    * Gets the enum from this related property.
    * @return the enum class
    */
   Class<T> getTheEnum( ) {
      return this.m_theEnum;
   }

   /**
    * Gets the enum is wrapper for given enum.
    * @param value the enum value
    * @return the wrapper for that value
    */
   ReadOnlyBooleanWrapper enumIsWrapper( final T value ) {
      // Returns null for null or for a value without an entry.
      return this.m_enumIsProperties.get( value );
   }
   
   /**
    * Wrapper for enum is wrapper. It will return the is wrapper read only 
    * property. 
    * 
    * <code>
    * EnumProperty<Color> cBind = EnumBindings.createEnumProperty( Color.class );
    * ReadOnlyBooleanProperty blueProp = cBind.enumIsProperty(Color.BLUE);
    * </code>
    * 
    * @param value the enum value
    * @return the read only property that is true while this property holds value
    */
   public ReadOnlyBooleanProperty enumIsProperty( final T value ) {
      // A null or unknown value makes get return null, so this call throws NullPointerException.
      return this.m_enumIsProperties.get( value ).getReadOnlyProperty( );
   }
}
