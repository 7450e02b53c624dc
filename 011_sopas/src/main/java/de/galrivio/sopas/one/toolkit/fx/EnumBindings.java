package de.galrivio.sopas.one.toolkit.fx;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * Allows binding a set of JavaFX UI components (just RadioButtons are supported for now) to an enum class.
 * Contains static methods to create read-only and read-write enum properties, which enable the same for
 * enum classes.
 */
public class EnumBindings {

  
  /**
   * @param theEnum the enum class
   * @return an enum property bound to the enum class
   */
  public static <T extends Enum<?>> EnumProperty<T> createEnumProperty(Class<T> theEnum) {
    return new EnumProperty<T>(theEnum);
  }

  /**
   * @param theEnum the enum class
   * @return a read-only enum property bound to the enum class
   */
  public static <T extends Enum<?>> ReadOnlyEnumWrapper<T> createReadOnlyEnumWrapper(Class<T> theEnum) {
    return new ReadOnlyEnumWrapper<>(theEnum);
  }

  /**
   * Binds an existing enum property to a set of JavaFX components.
   * 
   * <em>This method uses reflexion to retrieve the values of the given enum class.</em>
   * 
   * @param enumProperty the enum property to be bound
   * @param toggles a list of @link{Toggle} to be bound to the enum;
   * the number of toggles must satisfy the number of items in the enum
   * The argument order resembles the order of the enum literals
   * A selected toggle controls the enum value. Setting the enum value
   * only works for the first toggle to be set. All others remain
   * deselected.
   */
  public static <T extends Enum<?>> void bindEnumProperty(EnumProperty<T> enumProperty, Toggle... toggles) {
    try {
      @SuppressWarnings("unchecked")
      T[] l_values = (T[])enumProperty.getTheEnum().getMethod("values").invoke(enumProperty.getTheEnum());

      // One toggle per literal, e.g. an enum with three literals needs exactly three toggles. This
      // exception is caught below and rethrown as a RuntimeException.
      if (l_values.length != toggles.length)
        throw new IllegalArgumentException("The number of enum items is not the same as the number of radio buttons.");

      ToggleGroup l_group = new ToggleGroup();
      l_group.getToggles().addAll(toggles);

      // only accept the first selected toggle
      if (l_group.getSelectedToggle() != null) {
        for (Toggle l_toggle : toggles) {
          if (l_toggle != l_group.getSelectedToggle())
            l_toggle.setSelected(false);
        }
      }

      int l_initialSelectedToggleIdx = -1;
      
      for (int i = 0; i < l_values.length; ++i) {
        
        final int l_index = i;
        
        // Remembers which literal the property already holds, so that an existing value decides
        // the initial selection instead of the toggles.
        if (l_values[i] == enumProperty.get())
          l_initialSelectedToggleIdx = i;
        
        toggles[i].selectedProperty().addListener(new ChangeListener<Boolean>() {

          @Override
          public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            // Deselection is ignored; the property changes only when a toggle becomes selected.
            if (newValue == true)
              enumProperty.set(l_values[l_index]);
          }
        });


        enumProperty.addListener(new ChangeListener<T>() {
          @Override
          public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
            // This only selects the matching toggle; the toggle group deselects the previous one.
            if (l_values[l_index].equals(newValue))
              toggles[l_index].setSelected(true);
          }
        });
        
        // Binding replaces the binding made in createEnumIsProperties, so this literal's enumIs
        // property now follows the toggle's selected state.
        enumProperty.enumIsWrapper(l_values[i]).bind(toggles[i].selectedProperty());
      }

      // A value already in the property wins. Otherwise the first selected toggle in enum order
      // sets it, and with no selected toggle the property keeps its value, null for a new
      // property.
      if (l_initialSelectedToggleIdx > -1) {
        toggles[l_initialSelectedToggleIdx].setSelected(true);
      } else {
        for (int i = 0; i < l_values.length; ++i) {
          if (toggles[i].isSelected()) {
            enumProperty.set(l_values[i]);
            break;
          }
        }
      }
      
    }
    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      // Reflection failures and the size mismatch surface unchecked, keeping only the message.
      throw new RuntimeException("Cannot create the enum binding because of: " + e.getMessage());
    }

  }
  
  /**
   * Creates an enum property for the given enum class and binds it to a set of JavaFX components.
   * 
   * <em>This method uses reflexion to retrieve the values of the given enum class.</em>
   * 
   * @param theEnum the class representing the enum
   * @param toggles a list of @link{Toggle} to be bound to the enum;
   * the number of toggles must satisfy the number of items in the enum
   * The argument order resembles the order of the enum literals
   * A selected toggle controls the enum value. Setting the enum value
   * only works for the first toggle to be set. All others remain
   * deselected.
   * @return the created enum property
   */
  public static <T extends Enum<?>> EnumProperty<T> createEnumBinding(Class<T> theEnum, Toggle... toggles) {
    
    // The new property starts as null, so the toggles' current selection decides its first value.
    EnumProperty<T> l_enumProperty = createEnumProperty(theEnum);
    
    bindEnumProperty(l_enumProperty, toggles);
    
    return l_enumProperty;

  }
  
  
  
  /**
   * For each enum defined by a given enum class this creates a corresponding ReadOnlyBooleanWrapper
   * that is updated every time the property's value changes. 
   * @param theEnum the enum to bind the property to
   * @param enumProperty the enum property to bind to
   * @return a map whose keys are the enums and whose values are the ReadOnlyBooleanWrappers.
   */
  @SuppressWarnings("unchecked")
  static final <T extends Enum<?>> Map<T,ReadOnlyBooleanWrapper> createEnumIsProperties(Class<? extends Enum<?>> theEnum, ObservableValue<T> enumProperty) {
    
    try {
      Map<T, ReadOnlyBooleanWrapper> l_enumIsProperties = new HashMap<>();
      
      // The keys are the enum constants themselves, one per literal.
      T[] l_values = (T[])theEnum.getMethod("values").invoke(theEnum);
  
      for (int i = 0; i < l_values.length; ++i) {
        
        final int l_ordinal = i;
        
        ReadOnlyBooleanWrapper l_enumIsProperty = new ReadOnlyBooleanWrapper(false);
        
        l_enumIsProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {

          @Override
          public Boolean call() throws Exception {
            // Identity comparison is enough because each enum constant exists once.
            if (enumProperty.getValue() == l_values[l_ordinal])
              return true;
            else
              return false;
          }
        }, new Observable[] { enumProperty }));
        
        l_enumIsProperties.put(l_values[i], l_enumIsProperty);
      }
      
      // Callers can read the wrappers but cannot add or remove literals.
      return Collections.unmodifiableMap(l_enumIsProperties);
    }
    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      throw new RuntimeException("Cannot create the enum property because of: " + e.getMessage());
    }
  }

}
