package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.IDANode;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;

/**
 * Public interface for all types used to access cid elements (methods, variables and events).
 */
public interface IDFXCidItem
{
   /**
    * Obtains an observable holding the cid element's name. A read-only property is provided, because this type does not imply that the cid element can be renamed.
    * @return Name property.
    */
   ReadOnlyStringProperty nameProperty ();
   
   /**
    * Obtains the name of the underlying cid element.
    * @return Name of the cid element.
    */
   String getName ();

   /**
    * Obtains an observable that informs about the writable state.
    * @return Writable property.
    */
   ReadOnlyBooleanProperty writableProperty ();

   /**
    * Obtains the writable state.
    * @return Writable state.
    */
   boolean isWritable ();

   /**
    * Obtains an observable that informs about the visible state.
    * @return Visible property.
    */
   ReadOnlyBooleanProperty visibleProperty ();

   /**
    * Obtains the visible state.
    * @return Visible state.
    */
   boolean isVisible ();

   /**
    * Creates a default value node for this cid element.
    * @return Default value node.
    */
   IDANode createDefaultValue ();

   /**
    * Tests if all the specified types are strings.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify strings.
    */
   boolean isStringType (String... a_types);
   
   /**
    * Tests if all the specified types are enums.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify enums.
    */
   boolean isEnumType (String... a_types);
   
   /**
    * Tests if all the specified types are big integers.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify big integers.
    */
   boolean isBigIntegerType (String... a_types);
   
   /**
    * Tests if all the specified types are doubles.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify doubles.
    */
   boolean isDoubleType (String... a_types);
   
   /**
    * Tests if all the specified types are floats.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify floats.
    */
   boolean isFloatType (String... a_types);
   
   /**
    * Tests if all the specified types are longs.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify longs.
    */
   boolean isLongType (String... a_types);
   
   /**
    * Tests if all the specified types are integers.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify integers.
    */
   boolean isIntegerType (String... a_types);
   
   /**
    * Tests if all the specified types are numeric types.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify numbers.
    */
   boolean isNumberType (String... a_types);
   
   /**
    * Tests if all the specified types are boolean.
    * @param a_types Types to test.
    * @return <code>true</code> if all the given types specify booleans.
    */
   boolean isBooleanType (String... a_types);
}
