package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNumberDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXIntegerValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

/**
 * JavaFX property for an integer value
 * 
 * 
 */
final class IntegerValue extends ReadOnlyIntegerValue implements IDFXIntegerValue {
   /** logger */
   private static final Logger LOG = Logger.getLogger(IntegerValue.class.getName());

   /* ****************************************************************** */
   /* creation
   /* ****************************************************************** */

   /** internal object property */
   private ObjectProperty<Integer> m_asObject;

   /**
    * Constructor.
    * 
    * @param descriptor descriptor of this property
    * @param trigger triggers for this property
    * @param cidItem corresponding cid item
    * @param cidItemType type of the corresponding cid item
    * @param memberPath additional member path between the cid item node and the node of this property
    */
   IntegerValue(IDFXNumberDescriptor<Integer> descriptor, IDFXTrigger[] trigger, IDFXCidItem cidItem,
      DFXCidItemType cidItemType, String... memberPath) {
      super(descriptor, cidItem, cidItemType, memberPath);
      // A null trigger array is allowed and leaves the triggers list unchanged.
      if (trigger != null) {
         getTriggers().setAll(trigger);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.ReadOnlyIntegerValue#createIntegerProperty()
    */
   @Override
   protected IntegerProperty createIntegerProperty() {
      // Starts at 0, not at the descriptor default, until bindIntProperty loads the node value.
      return new SimpleIntegerProperty(0);
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.ReadOnlyIntegerValue#createFormattedValueProperty()
    */
   @Override
   protected StringProperty createFormattedValueProperty() {
      return new SimpleStringProperty();
   }

   /* ********************************************************************
   /* IDFXValue
   /* ****************************************************************** */
   @Override
   public IDFXNumberDescriptor<Integer> getDescriptor() {
      return super.getDescriptor();
   }

   /* ********************************************************************
   /* IDFXIntegerValue
   /* ****************************************************************** */
   @Override
   public Property<Integer> valueProperty() {
      // return the internal representation as object property
      if (m_asObject == null) {
         // asObject() creates a new bound ObjectProperty on each call. Caching hands every caller
         // the same instance.
         m_asObject = internalIntProperty().asObject();
      }
      return m_asObject;
   }

   @Override
   public void setValue(Integer value) {
      // A null value throws NullPointerException on unboxing.
      internalIntProperty().set(value);
   }

   @Override
   public Property<Number> numberProperty() {
      // IntegerProperty implements Property<Number>, so this cast always succeeds.
      return (Property<Number>)intProperty();
   }

   @Override
   public void setNumber(Number value) {
      // A null value throws NullPointerException. Other types are narrowed, e.g. a Double 3.9
      // becomes 3 and a Long 4294967296 becomes 0.
      setInt(value.intValue());
   }

   @Override
   public IntegerProperty intProperty() {
      return internalIntProperty();
   }

   @Override
   public void setInt(int value) {
      internalIntProperty().set(value);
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

   /* ********************************************************************
   /* inherited methods
   /* ****************************************************************** */

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.idefix.binding.internal.ReadOnlyIntegerValue#bindIntProperty(de.galrivio.sopas.idefix.binding .api.IDFXCidItem, javafx.beans.property.IntegerProperty)
    */
   @Override
   protected void bindIntProperty(IDFXCidItem cidItem, IntegerProperty intProperty) throws DAException {
      // initialization
      intProperty.set(resolveMemberPath().getNumber().intValue());

      // register for update
      resolveValueProperty().addListener((ChangeListener<IDANode>)(observable, oldValue, newValue) -> {
         // ChangeListener cannot throw checked exceptions. On failure the int property keeps its
         // previous value.
         try {
            // get value from node
            intProperty.set(resolveMemberPath(newValue).getNumber().intValue());
         } catch (Exception e) {
            // Errors are only logged, so one failing node never stops the other listeners.
            LOG.log(Level.SEVERE, e.getMessage(), e);
         }
      });

      // initialization
      internalFormattedValueProperty().bindBidirectional(numberProperty(), getStringConverter());

      // register for update
      stringConverterProperty().addListener((ChangeListener<StringConverter<Number>>)(converterProperty, oldConverter,
         newConverter) -> {
         // Remove the old binding first. Otherwise the bindings for the old and new converters
         // would both stay active.
         internalFormattedValueProperty().unbindBidirectional(numberProperty());
         // Rebinding writes the current number into the formatted string at once, using the new
         // converter.
         internalFormattedValueProperty().bindBidirectional(numberProperty(), newConverter);
      });
   }

   /**
    * Convert the own value into the underlying XML structure
    * 
    * @param rootNode device node for request/update
    * @throws DAException
    */
   @Override
   protected void setValueInto(IDANode rootNode) throws DAException {
      // validate
      if (!isValid()) {
         // Checked before any node is resolved, so an invalid value leaves the node untouched.
         throw new DAInvalidValueException("Invalid number value");
      }

      // The node's number class is taken from its default value. For example, a node whose default
      // is a Short receives getValue() converted to Short.
      IDANode l_valueNode = resolveMemberPath(rootNode);

      // convert value to the number type of the node
      l_valueNode.setNumber(DAUtils.convertNumber(getValue(), l_valueNode.getNumberAttributes().getDefaultValue()
         .getClass()));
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
      // Goes through setValue, so listeners and triggers on the value property fire.
      setValue(Integer.valueOf(l_valueNode.getNumber().intValue()));
   }
}
