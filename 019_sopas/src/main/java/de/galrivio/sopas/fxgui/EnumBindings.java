package de.galrivio.sopas.fxgui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * Class to create the enum bindings. Simply call 
 * {@link #createEnumBinding(Class, Toggle...)} to create an 
 * {@link EnumProperty}. The property is null until one of the toggles is
 * selected or a value is set.
 * <p>
 * For every enum value an "enum is" property can be obtained with
 * {@link EnumProperty#enumIsProperty(Enum)}. It is true while the property
 * holds that enum value and false otherwise.
 * </p><b>Note:</b> Make sure that the enum items are in the same order that the
 * JavaFX GUI items are created.
 * @see EnumProperty
 */
public class EnumBindings {

   /**
    * Convenience method to create the enum property. The returned enum 
    * property initially has a null value.
    * @param theEnum the values() method should be provided by the theEnum
    * @return the new enum property
    */
   public static <T extends Enum<?>> EnumProperty<T> createEnumProperty(
         Class<T> theEnum) {
      return new EnumProperty<T>(theEnum);
   }
   
   public static <T extends Enum<?>> ReadOnlyEnumWrapper<T>
      createReadOnlyEnumWrapper( Class<T> theEnum ) {
      return new ReadOnlyEnumWrapper<T>( theEnum );
   }

   /**
    * Method to bind the enum property to the toggles. The items of
    * the toggles must be the same as the enum items.
    * @param enumProperty the property to bind
    * @param toggles one toggle per enum value, in enum order
    */
   @SuppressWarnings("unchecked")
   public static <T extends Enum<?>> void bindEnumProperty(
         final EnumProperty<T> enumProperty, Toggle... toggles ) {
      final Toggle[] l_toggles = toggles;

      // The count mismatch thrown below is also caught here and rethrown as a RuntimeException
      // with its message.
      try {

         // Get the values from the enum and check if we have the same number
         // of enum values as toggles
         final Enum<?> l_values[] = (Enum<?>[]) enumProperty.getTheEnum( )
               .getMethod( "values" ).invoke( enumProperty.getTheEnum( ) );
         // For example, an enum with three values and two toggles fails here.
         if( l_values.length != l_toggles.length ) {
            throw new IllegalArgumentException(
                  "The number of enum items is not the same as "
                        + "the number of radio buttons." );
         }

         // Put all toggles to the toggle group.
         final ToggleGroup l_group = new ToggleGroup( );
         // Toggles may already be selected before they join the group; only the group's selected
         // toggle is kept.
         l_group.getToggles( ).addAll( l_toggles );

         // Make sure only the group's selected toggle stays selected.
         if( l_group.getSelectedToggle( ) != null ) {
            for( final Toggle l_toggle : l_toggles ) {
               if( l_toggle != l_group.getSelectedToggle( ) ) {
                  l_toggle.setSelected( false );
               }
            }
         }

         // Finally bind now the toggles to the wrapper property.
         int l_initialSelectedToggleIdx = -1;
         // l_index is a per-iteration copy so each listener keeps its own position.
         for( int i = 0; i < l_values.length; ++i ) {
            // Lets find out what are the initial toggle selection criteria.
            final int l_index = i;
            // Identity check; a null property matches no value, so the index stays -1.
            if( l_values[i] == enumProperty.get( ) ) {
               l_initialSelectedToggleIdx = i;
            }

            // Bind toggle to the property.
            l_toggles[i].selectedProperty( ).addListener(
                  new ChangeListener<Boolean>( ) {
                     @Override
                     public void
                           changed( final ObservableValue<? extends Boolean> observable,
                                    final Boolean oldValue,
                                    final Boolean newValue ) {
                        // Only a selection updates the property. Deselection leaves the last value
                        // in place.
                        if( newValue ) {
                           enumProperty.set( (T) l_values[l_index] );
                        }
                     }
                  } );

            // Bind property to the toggle.
            enumProperty.addListener( new ChangeListener<T>( ) {

               @Override
               public void changed( final ObservableValue<? extends T> observable,
                                    final T oldValue,
                                    final T newValue ) {
                  // equals(null) is false, so setting the property to null leaves the toggles
                  // unchanged.
                  if( l_values[l_index].equals( newValue ) ) {
                     l_toggles[l_index].setSelected( true );
                  }
               }
            } );
            
            // Bind read only toggle property.
            enumProperty.enumIsWrapper( (T) l_values[i] ).bind(
                  l_toggles[i].selectedProperty( ) );
         }

         // Set the default selection.
         if( l_initialSelectedToggleIdx > -1 ) {
            // An existing property value takes precedence over the toggle state. Selecting it also
            // deselects the others through the group.
            l_toggles[l_initialSelectedToggleIdx].setSelected( true );
         } else {
            // If the property holds none of the enum values then take the
            // value from the selected toggle.
            for( int i = 0; i < l_values.length; ++i ) {
               // The first selected toggle in enum order supplies the value. With none selected,
               // the property stays null.
               if( l_toggles[i].isSelected( ) ) {
                  enumProperty.set( (T) l_values[i] );
                  break;
               }
            }
         }
      } catch( final IllegalAccessException | IllegalArgumentException
            | InvocationTargetException | NoSuchMethodException
            | SecurityException e ) {
         // Both reflection failures and the count mismatch end here.
         throw new RuntimeException( "Cannot create the enum binding "
               + "because of: " + e.getMessage( ) );
      }
   }

   /**
    * Method to create the enum binding based on the the toggles. The items of
    * the toggles must be the same as the enum items.
    * @param theEnum the enum class
    * @param toggles one toggle per enum value, in enum order
    * @return the new enum property bound to the toggles
    */
   public static <T extends Enum<?>> EnumProperty<T> createEnumBinding(
         final Class<T> theEnum, Toggle... toggles ) {
      final EnumProperty<T> l_enumProperty = createEnumProperty( theEnum );
      bindEnumProperty( l_enumProperty, toggles );
      return l_enumProperty;
   }

   /**
    * Method to dynamically prepare the enum is wrappers.
    * @param theEnum the enum class
    * @param enumProperty the observed enum value
    * @return an unmodifiable map from each enum value to its wrapper
    */
   @SuppressWarnings("unchecked")
   static final <T extends Enum<?>> Map<T, ReadOnlyBooleanWrapper> 
         createEnumIsProperties( final Class<? extends Enum<?>> theEnum,
                                 final ObservableValue<T> enumProperty ) {
      // Builds one wrapper per enum value. Each is true exactly while the observed value is that
      // same instance, and all are false while it is null.
      try {
         // Holds the enum properties.
         final Map<T, ReadOnlyBooleanWrapper> l_enumIsProperties = new HashMap<T, ReadOnlyBooleanWrapper>( );

         // Dynamically create the properties.
         final Enum<?> l_values[] = (Enum<?>[]) theEnum
               .getMethod( "values" ).invoke( theEnum );
         for( int i = 0; i < l_values.length; ++i ) {
            // Index into values(), which equals the enum ordinal.
            final int l_ordinal = i;
            final ReadOnlyBooleanWrapper l_enumIsProperty =
                  new ReadOnlyBooleanWrapper( false );
            l_enumIsProperty.bind( Bindings.createBooleanBinding(
                  new Callable<Boolean>( ) {
                     @Override
                     public Boolean call( ) throws Exception {
                        if( enumProperty.getValue( ) == l_values[l_ordinal] ) {
                           return true;
                        }
                        return false;
                     }
                  }, enumProperty ) );
            l_enumIsProperties.put( (T) l_values[i], l_enumIsProperty );
         }
         // Read-only view; no entries are added after construction.
         return Collections.unmodifiableMap( l_enumIsProperties );
      } catch( final IllegalAccessException | IllegalArgumentException
            | InvocationTargetException | NoSuchMethodException
            | SecurityException e ) {
         throw new RuntimeException( "Cannot create the enum property "
               + "because of: " + e.getMessage( ) );
      }
   }
}
