/*
 * Holds a value node and its writable, visible and synchron flags purely in JavaFX properties,
 * with no device behind them. A Supplier given at construction produces both the initial value and
 * every later createDefaultValue() result. The value property is a CloningObjectProperty, while
 * the three flags are plain boolean properties that start true.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXVirtualVariable;

import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/// Implementation of the IDFXVirtualVariable interface
class VirtualVariable extends DFXCidItem implements IDFXVirtualVariable
{
   /// Property for the value of this Variable.
   private final ObjectProperty<IDANode> m_valueProperty = new CloningObjectProperty(null);

   /// Exception thrown from last set value operation
   private final ObjectProperty<Exception> m_writeExceptionProperty = new SimpleObjectProperty<>(null);

   private final BooleanProperty m_writableProperty = new SimpleBooleanProperty(true);

   private final BooleanProperty m_visibleProperty = new SimpleBooleanProperty(true);

   private final BooleanProperty m_synchronProperty = new SimpleBooleanProperty(true);

   /**
    * Called once in the constructor and again on each createDefaultValue(); the suppliers from
    * VirtualVariableFactory build a new node on every call.
    */
   private Supplier<IDANode> m_defaultValueFactory;

   VirtualVariable(String name, Supplier<IDANode> defaultValueFactory)
   {
      setName(name);
      // Must be assigned before the next line, which reaches the supplier through
      // createDefaultValue(); a null supplier makes construction fail with a NullPointerException.
      m_defaultValueFactory = defaultValueFactory;
      m_valueProperty.set(createDefaultValue());
   }

   @Override
   public BooleanProperty writableProperty()
   {
      return m_writableProperty;
   }

   @Override
   public boolean isWritable()
   {
      return m_writableProperty.get();
   }

   @Override
   public void setWritable(boolean isWritable)
   {
      m_writableProperty.set(isWritable);
   }

   @Override
   public BooleanProperty visibleProperty()
   {
      return m_visibleProperty;
   }

   @Override
   public boolean isVisible()
   {
      return m_visibleProperty.get();
   }

   @Override
   public void setVisible(boolean isVisible)
   {
      m_visibleProperty.set(isVisible);
   }

   @Override
   public BooleanProperty synchronProperty()
   {
      return m_synchronProperty;
   }

   @Override
   public boolean isSynchron()
   {
      return m_synchronProperty.get();
   }

   @Override
   public void setSynchron(boolean isSynchron)
   {
      m_synchronProperty.set(isSynchron);
   }

   @Override
   public ObjectProperty<IDANode> valueProperty()
   {
      return m_valueProperty;
   }

   @Override
   public IDANode getValue()
   {
      return m_valueProperty.get();
   }

   @Override
   public void setValue(IDANode value)
   {
      // Stores the node as given; the writable flag is not consulted here and is only reported
      // through isWritable().
      m_valueProperty.set(value);
   }

   @Override
   public IDANode createDefaultValue()
   {
      return m_defaultValueFactory.get();
   }

   /**
    * Exposed read-only so callers can observe the last write error but not set it; it starts null.
    */
   @Override
   public ReadOnlyObjectProperty<Exception> writeExceptionProperty()
   {
      return m_writeExceptionProperty;
   }

   @Override
   public Exception getWriteException()
   {
      return m_writeExceptionProperty.get();
   }

}
