package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXEnumValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

/**
 * JavaFX property for an eunumeration value
 * 
 * 
 * @param <T> enumeration type
 */
final class EnumValue<T extends Enum<T>> extends ReadOnlyEnumValue<T> implements IDFXEnumValue<T> {
   /** logger */
   private static final Logger LOG = Logger.getLogger(EnumValue.class.getName());

   /* ********************************************************************
   /* creation
   /* ****************************************************************** */

   /**
    * Constructor.
    * 
    * @param descriptor descriptor of this property
    * @param trigger triggers for this proeprty
    * @param cidItem corresponding cid item
    * @param cidItemTyp type of the corresponding cid item
    * @param memberPath additional member path between the cid item node and the node of this property
    */
   EnumValue(IDFXEnumDescriptor<T> descriptor, IDFXTrigger[] trigger, IDFXCidItem cidItem, DFXCidItemType cidItemTyp,
      String... memberPath) {
      // The base constructor runs first, so the triggers list already exists when it is filled
      // below.
      super(descriptor, cidItem, cidItemTyp, memberPath);
      // A null trigger array is allowed and leaves the triggers list as the base class created it;
      // otherwise setAll replaces its whole content.
      if (trigger != null) {
         getTriggers().setAll(trigger);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.ReadOnlyEnumValue#bindEnumProperty(de.galrivio.sopas.idefix.binding.api .IDFXCidItem, javafx.beans.property.ReadOnlyObjectWrapper)
    */
   @Override
   protected void bindEnumProperty(IDFXCidItem cidItem, ReadOnlyObjectWrapper<T> enumProperty) throws DAException {
      // initialization
      enumProperty.set(toEnum(resolveMemberPath().getChoice()));

      // register for update
      resolveValueProperty().addListener((ChangeListener<IDANode>)(observable, oldValue, newValue) -> {
         // ChangeListener cannot throw checked exceptions, so DAException must be caught here. On
         // failure the enum property keeps its previous choice.
         try {
            // get value from node
            enumProperty.set(toEnum(resolveMemberPath(newValue).getChoice()));
         } catch (Exception e) {
            // Errors are only logged. A node that cannot be resolved or converted never stops the
            // other listeners on the value property.
            LOG.log(Level.SEVERE, e.getMessage(), e);
         }
      });
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.ReadOnlyEnumValue#bindFormattedValueProperty()
    */
   @Override
   protected void bindFormattedValueProperty() {
      // initialization
      internalFormattedValueProperty().bindBidirectional(valueProperty(), getStringConverter());

      // register for update
      stringConverterProperty().addListener((ChangeListener<StringConverter<T>>)(converterProperty, oldConverter,
         newConverter) -> {
         // Remove the old binding first. Otherwise the binding made with the old converter stays
         // active alongside the new one.
         internalFormattedValueProperty().unbindBidirectional(valueProperty());
         // Rebinding with a converter writes the current value into the formatted string at once,
         // so the text matches the new converter right away.
         internalFormattedValueProperty().bindBidirectional(valueProperty(), newConverter);
      });
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.ValueBase#createFormattedValueProperty()
    */
   @Override
   protected StringProperty createFormattedValueProperty() {
      // A plain writable property, so setFormattedValue and the bidirectional binding can write
      // into it.
      return new SimpleStringProperty();
   }

   /* ********************************************************************
   /* interface IDFXEnumValue
   /* ****************************************************************** */
   @Override
   public ObjectProperty<T> valueProperty() {
      // The value property is the internal choice property itself, not a copy. Writing to it
      // changes the bound choice directly.
      return internalChoiceProperty();
   }

   @Override
   public void setValue(T choice) {
      internalChoiceProperty().set(choice);
   }

   @Override
   public StringProperty formattedValueProperty() {
      return internalFormattedValueProperty();
   }

   @Override
   public void setFormattedValue(String value) {
      internalFormattedValueProperty().set(value);
   }

   @Override
   public ObservableList<IDFXTrigger> getTriggers() {
      return m_triggers;
   }

   /**
    * Convert the own value into the underlying XML structure
    * 
    * @param rootNode device node for request/update
    * @throws DAException
    */
   @Override
   protected void setValueInto(IDANode rootNode) throws DAException {
      // The current choice is written into the node reached by the member path below rootNode. No
      // validity check runs before the write.
      resolveMemberPath(rootNode).setChoice(fromEnum(getValue()));
   }

   /**
    * Update own value with the new value from the underlying XML structure
    * 
    * @param rootNode device node for request/update
    * @throws DAException
    */
   @Override
   public void setValueFrom(IDANode rootNode) throws DAException {
      IDANode l_valueNode = resolveMemberPath(rootNode);
      // Goes through setValue, so listeners and triggers on the choice property see values read
      // from the node.
      setValue(toEnum(l_valueNode.getChoice()));
   }
}
