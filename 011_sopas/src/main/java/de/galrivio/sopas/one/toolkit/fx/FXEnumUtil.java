package de.galrivio.sopas.one.toolkit.fx;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

/**
 * Utility class that bind JavaFX UI components to an enum class.
 *
 */
public final class FXEnumUtil {

  /**
   * Creates a @link{StringConverter} for components that use the localized labels of the
   * enum instances.
   * @param <T> type of the enum parameter 
   */
  public static class EnumLabelConverter<T extends Enum<T>> extends StringConverter<T> {

    private final String[] m_localizedValues;
    
    /**
     * @param values values of the enum to be converted
     * @param resources resource bundle providing the localized strings for the enum labels
     * The enum label keys consist of the simple enum class name and the enum instance name
     * joined by a '.'
     */
    public EnumLabelConverter(T[] values, ResourceBundle resources) {
      // The array must hold at least one value. The prefix is the class name after the last '.',
      // e.g. "a.b.Color" gives "Color" and key "Color.RED"; a nested enum's name keeps its
      // "Outer$" part.
      String l_prefix = values[0].getDeclaringClass().getName().substring(values[0].getDeclaringClass().getName().lastIndexOf(".") + 1);
      m_localizedValues = new String[values.length];
 
      for (int i = 0; i < values.length; ++i) {
        // getString throws MissingResourceException for an absent key, so every literal needs a
        // label in the bundle.
        m_localizedValues[i] = resources.getString(l_prefix + "." + values[i].name());
      }
      
    }
    
    @Override
    public T fromString(String string) {
      return null; // conversion from string is not supported
    }

    @Override
    public String toString(T value) {
      // Indexing by ordinal works because the labels were filled in the order of the values array,
      // which must be the full array in declaration order.
      return m_localizedValues[value.ordinal()];
    }
  }
  
  public static class SelectableEnumLabelConverter<T extends Enum<T>> extends StringConverter<SelectableEnum<T>> {

    private final String[] m_localizedValues;
    
    /**
     * @param selectableEnums selectable enums to be converted
     * @param resources resource bundle providing the localized strings for the enum labels
     * The enum label keys consist of the simple enum class name and the enum instance name
     * joined by a '.'
     */
    public SelectableEnumLabelConverter(List<SelectableEnum<T>> selectableEnums, ResourceBundle resources) {
      Class<T> l_enumClazz = selectableEnums.get(0).getValue().getDeclaringClass();
      String l_prefix = l_enumClazz.getName().substring(l_enumClazz.getName().lastIndexOf(".") + 1);
      m_localizedValues = new String[selectableEnums.size()];
 
      for (int i = 0; i < selectableEnums.size(); ++i) {
        // Each key must exist in the bundle, otherwise construction fails.
        m_localizedValues[i] = resources.getString(l_prefix + "." + selectableEnums.get(i).getValue().name());
      }
      
    }
    
    @Override
    public SelectableEnum<T> fromString(String string) {
      return null; // conversion from string is not supported
    }

    @Override
    public String toString(SelectableEnum<T> value) {
      // Ordinal indexing requires the list to hold every literal in declaration order, as
      // createSelectableEnums produces.
      return m_localizedValues[value.getValue().ordinal()];
    }
  }

  /**
   * Binds a class defining an enum (type <code>Class<T></code>) to a JavaFX combo box showing the items of that
   * enum (type <code>T extends Enum<T>></code>). The combo box will show localized labels for each of the enum's items.
   * @param theEnum the class representing the enum
   * @param combo the combo box that will get bound to the enum
   * @param resources a resource bundle providing the localized labels for the items
   * The keys used for the items consist in the simple class name of the enum joined with
   * the item name by a '.'
   * 
   * <em>This method uses reflexion to retrieve the values of the given enum class.</em>
   */  
  public static <T extends Enum<T>> void bindComboBoxToEnum(Class<T> theEnum, ComboBox<T> combo, ResourceBundle resources) {
    try {
      @SuppressWarnings("unchecked")
      T[] l_values = (T[])theEnum.getMethod("values").invoke(theEnum);
      combo.setConverter(new EnumLabelConverter<T>(l_values, resources));
      // The items are in declaration order, matching the ordinal lookup of the converter set
      // above.
      combo.setItems(FXCollections.observableArrayList(l_values));
    }
    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      // Reflection failures are rethrown unchecked with the original exception as cause.
      throw new RuntimeException(e);
    }
  
  }

  /**
   * Creates one @link{SelectableEnum} for each item of an enum class (type <code>Class<T></code>).
   * 
   * <em>This method uses reflexion to retrieve the values of the given enum class.</em>
   * 
   * @param theEnum the class representing the enum
   * @return the selectable enums in the order of the enum literals
   */
  @SuppressWarnings("unchecked")
  public static <T extends Enum<T>> List<SelectableEnum<T>> createSelectableEnums(Class<? extends Enum<?>> theEnum) {
    try {
      List<SelectableEnum<T>> l_ret = new ArrayList<>();
      
      // Declaration order, so the position in the returned list equals each literal's ordinal.
      T[] l_values = (T[])theEnum.getMethod("values").invoke(theEnum);
  
      for (int i = 0; i < l_values.length; ++i) {
        l_ret.add(new SelectableEnum<T>(l_values[i]));
      }
  
      return l_ret;
    }
    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      throw new RuntimeException("Cannot create the enum property because of: " + e.getMessage());
    }
  }


  /**
   * A @link{Selectable} wrapping an enum value and labelled with its name.
   * @param <T> the enum
   */
  public final static class SelectableEnum<T extends Enum<T>> extends Selectable {

    private final T m_value;
    
    SelectableEnum(T value) {
      m_value = value;
      // The label is the raw constant name; localized text comes from
      // SelectableEnumLabelConverter.
      this.setLabel(value.name());
    }

    public T getValue() {
      return m_value;
    }
  }
}
