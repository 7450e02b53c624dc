/*
 * Shares the behaviour of a value bound to one device item (a variable, method parameter, method
 * result or event), optionally reached through a member path below that item's node. Writability,
 * visibility, synchronicity and running state are read from the item, validity is the AND of the
 * attached validators, and triggers added to the list are registered with this value. Reading and
 * writing through device nodes first picks the item's node property by item type, then walks the
 * member path.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXMethod;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXValueDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidationState;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidator;
import de.galrivio.sopas.one.toolkit.fx.ListChangeListenerAdapter;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Common value behavior.
 *
 * @param <T>
 *            type of the hold value
 */
abstract class ValueBase<T> implements IDFXReadOnlyValue<T>
{
    /**
     * the descriptor for that value
     */
    private final IDFXValueDescriptor<T> m_descriptor;

    /**
     * Every element added here must be a TriggerBase, since the list listener casts it to register
     * this value; removing it unregisters it.
     */
    protected final ObservableList<IDFXTrigger> m_triggers;

    private final IDFXCidItem m_cidItem;

    private final DFXCidItemType m_cidItemType;

    /**
     * A null or empty path means the value sits directly in the item's node.
     */
    private final String[] m_memberPath;

    /**
     * the validators that were attached to this configuration value
     */
    private final ObservableList<DFXValidator> m_validators;

    /**
     * Created on the first request of validProperty.
     */
    private BooleanBinding m_validBinding = null;


    protected ValueBase(final IDFXValueDescriptor<T> descriptor, // NOSONAR // CHECKSTYLE:OFF
                        final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath)
    {
        m_descriptor = descriptor;
        m_cidItem = cidItem;
        m_cidItemType = cidItemType;
        // The varargs array is kept as passed, not copied.
        m_memberPath = memberPath;

        m_triggers = FXCollections.observableArrayList();
        // The listener is attached right after the list is created, so every trigger ever added
        // gets registered.
        m_triggers.addListener(new TriggerListListener());

        m_validators = FXCollections.observableArrayList();
    }


    @Override
    public IDFXValueDescriptor<T> getDescriptor()
    {
        return m_descriptor;
    }


    @Override
    public final ReadOnlyBooleanProperty writableProperty()
    {
        return getCidItem().writableProperty();
    }


    @Override
    public final boolean isWritable()
    {
        return getCidItem().isWritable();
    }


    @Override
    public final ReadOnlyBooleanProperty visibleProperty()
    {
        return m_cidItem.visibleProperty();
    }


    @Override
    public final boolean isVisible()
    {
        return m_cidItem.isVisible();
    }


    @Override
    public final ObservableBooleanValue validProperty()
    {
        // Built once on first use; from then on it also tracks validators added or removed later,
        // so validators present before or after this call are counted alike.
        if (m_validBinding == null)
            m_validBinding = new ValidatorBinding();

        return m_validBinding;
    }


    @Override
    public final boolean isValid()
    {
        return validProperty().get();
    }


    @Override
    public final ObservableList<DFXValidator> getValidators()
    {
        return m_validators;
    }


    @Override
    public ReadOnlyBooleanProperty synchronProperty()
    {
        // Only variables carry a sync state; other items give null here, while isSynchron treats
        // them as synchronous.
        if (m_cidItem instanceof IDFXVariable)
        {
            return ((IDFXVariable) m_cidItem).synchronProperty();
        }
        else
        {
            return null;
        }
    }


    @Override
    public boolean isSynchron()
    {
        if (m_cidItem instanceof IDFXVariable)
        {
            return ((IDFXVariable) m_cidItem).isSynchron();
        }
        else
        {
            return true;
        }
    }


    final IDFXCidItem getCidItem()
    {
        return m_cidItem;
    }


    /**
     * Read-only values reject copying into and out of a node with UnsupportedOperationException.
     */
    protected void setValueInto(final IDANode rootNode) throws DAException
    {
        throw new UnsupportedOperationException("Cannot set a read-only value!");
    }


    protected void setValueFrom(final IDANode rootNode) throws DAException
    {
        throw new UnsupportedOperationException("Cannot set a read-only value!");
    }


    protected final IDANode resolveMemberPath() throws DAException
    {
        // Takes the current node of the item's value property, then descends the member path from
        // it.
        final IDANode l_rootNode = resolveValueProperty().get();
        return resolveMemberPath(l_rootNode);
    }


    protected final IDANode resolveMemberPath(final IDANode rootNode) throws DAException
    {
        IDANode l_valuenode;
        if ((m_memberPath != null) && (m_memberPath.length > 0))
            l_valuenode = rootNode.getChild(m_memberPath);
        else
            // the value directly resides in the root node
            l_valuenode = rootNode;
        return l_valuenode;
    }


    protected final ObjectProperty<IDANode> resolveValueProperty()
    {
        // Variable and parameter properties come from the interfaces, while method result and
        // event use the writable properties of the concrete DFXMethod and DFXEvent classes, so for
        // those types the item must be of that class; any other type yields null.
        switch (m_cidItemType)
        {
            case VARIABLE:
                return ((IDFXVariable) m_cidItem).valueProperty();

            case METHOD_PARAMETER:
                return ((IDFXMethod) m_cidItem).parameterProperty();

            case METHOD_RESULT:
                return ((DFXMethod) m_cidItem).writableResultProperty();

            case EVENT:
                return ((DFXEvent) m_cidItem).writableValueProperty();

            default:
                return null;
        }
    }


    @Override
    public ReadOnlyBooleanProperty runningProperty()
    {
        // Only methods run; other items give a null property here and false from isRunning.
        if (m_cidItem instanceof IDFXMethod)
            return ((IDFXMethod) m_cidItem).runningProperty();

        return null;
    }


    @Override
    public boolean isRunning()
    {
        if (m_cidItem instanceof IDFXMethod)
            return ((IDFXMethod) m_cidItem).isRunning();

        return false;
    }

    // private helper class

    /**
     * listener for the trigger list, registering/unregistering the triggers at this value
     */
    private class TriggerListListener extends ListChangeListenerAdapter<IDFXTrigger>
    {
        @Override
        protected void added(final IDFXTrigger trigger)
        {
            ((TriggerBase) trigger).register(ValueBase.this);
        }


        @Override
        protected void removed(final IDFXTrigger trigger)
        {
            ((TriggerBase) trigger).unregister(ValueBase.this);
        }
    }


    /**
     * internal class for the validators
     */
    private class ValidatorBinding extends BooleanBinding
    {

        ValidatorBinding()
        {
            m_validators.forEach(validator -> bind(validator));

            m_validators.addListener(new ListChangeListenerAdapter<DFXValidator>()
            {
                @Override
                protected void added(final DFXValidator item)
                {
                    // Binding a validator does not by itself mark the result stale, so invalidate
                    // forces a recompute after the list changes.
                    ValidatorBinding.this.bind(item);
                    ValidatorBinding.this.invalidate();
                }


                @Override
                protected void removed(final DFXValidator item)
                {
                    ValidatorBinding.this.unbind(item);
                    ValidatorBinding.this.invalidate();
                }
            });
        }


        @Override
        protected boolean computeValue()
        {
            boolean l_ret = true;
            // With three validators in states OK, OK and any other state, the loop ends with
            // false.
            for (final DFXValidator l_validator : m_validators)
            {
                // The value is valid only if every validator's state is OK, so an empty list
                // counts as valid.
                l_ret &= l_validator.get().getState() == DFXValidationState.OK;
            }

            return l_ret;
        }
    }
}
