package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;

/**
 * Class that represents a system slot.
 */
public class ETSystemSlot extends ETDeviceBase
{

    private IETSystem m_parent;
    private SlotDefType m_slotDescription;
    private IGlobalTaskManager m_globalTaskManager;
    private IMessageBoxHandler m_messageBoxHandler;
    /**
     * The uid given at construction, handed to the slot model context. setUID on the base class
     * does not change it.
     */
    private long m_uid;
    private ETSlotModelContext m_slotModelContext;

    /**
     * Create a new ETSystemSlot with a randomly generated UID.
     * 
     * @param parent the parent system this slot is connected to
     * @param slotDescription the slot description
     * @param globalTaskManager
     * @param messageBoxHandler
     * @param unitSystemSwitch
     * @return The created ETSystemSlot
     */
    public static final ETSystemSlot createSystemSlot(IETSystem parent,
            SlotDefType slotDescription,
            IGlobalTaskManager globalTaskManager,
            IMessageBoxHandler messageBoxHandler,
            UnitSystemSwitch unitSystemSwitch)
    {
        // A fresh slot gets a random UID and moves to NEW_CREATED. The overload taking a uid moves
        // to EXISTING_CREATED instead.
        ETSystemSlot l_slot = new ETSystemSlot(parent, slotDescription, globalTaskManager, messageBoxHandler,
                UIDGenerator.randomUID(), unitSystemSwitch);
        // Started only after the constructor has built m_slotModelContext, because the state
        // callbacks delegate to it.
        l_slot.getStateMachine().start();
        l_slot.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
        return l_slot;
    }

    /**
     * Create a new ETSystemSlot with a given UID
     * 
     * @param parent the parent system this slot is connected to
     * @param slotDescription the slot description
     * @param globalTaskManager
     * @param messageBoxHandler
     * @param uid the UID to be used for this slot instance
     * @param unitSystemSwitch
     * @return The created ETSystemSlot
     */
    public static final ETSystemSlot createSystemSlot(IETSystem parent,
            SlotDefType slotDescription,
            IGlobalTaskManager globalTaskManager,
            IMessageBoxHandler messageBoxHandler,
            long uid,
            UnitSystemSwitch unitSystemSwitch)
    {

        ETSystemSlot l_slot = new ETSystemSlot(parent, slotDescription, globalTaskManager, messageBoxHandler, uid,
                unitSystemSwitch);
        l_slot.getStateMachine().start();
        // Same start-then-transition order as above, but for a slot with a known uid.
        l_slot.getStateMachine().triggerTransition(ModelState.EXISTING_CREATED);
        return l_slot;
    }

    /**
     * Private constructor of this class. Use one of the static createSystemSlot factories for new instances.
     * 
     * @param parent
     * @param slotDescription
     * @param globalTaskManager
     * @param messageBoxHandler
     * @param uid
     * @param unitSystemSwitch
     */
    private ETSystemSlot(IETSystem parent,
            SlotDefType slotDescription,
            IGlobalTaskManager globalTaskManager,
            IMessageBoxHandler messageBoxHandler,
            long uid,
            UnitSystemSwitch unitSystemSwitch)
    {
        super(uid);
        this.m_parent = parent;
        this.m_slotDescription = slotDescription;
        this.m_globalTaskManager = globalTaskManager;
        this.m_messageBoxHandler = messageBoxHandler;
        this.m_uid = uid;
        // Receives the base class's state machine, which exists once super(uid) has returned.
        this.m_slotModelContext = new ETSlotModelContext(m_uid, m_parent, this.getStateMachine(), m_slotDescription,
                m_globalTaskManager, m_messageBoxHandler, unitSystemSwitch);
    }

    @Override
    public ETSlotModelContext getContext()
    {
        return m_slotModelContext;
    }

    /**
     * Slots bind nothing, so setCoreDevice only updates the core device property.
     */
    @Override
    protected void initialize(ICoreDevice device) throws DeviceModelBindings.DeviceModelBindingException
    {
        // Nothing to initialize

    }

    @Override
    protected void terminate(ICoreDevice device)
    {
        // Nothing to terminate
    }

    @Override
    protected void onUp()
    {
        m_slotModelContext.onUp();
    }

    @Override
    protected void onNewCreated()
    {
        m_slotModelContext.onNewCreated();
    }

    @Override
    protected void onExistingCreated()
    {
        m_slotModelContext.onExistingCreated();
    }

    @Override
    protected void onZombie()
    {
        m_slotModelContext.onZombie();
    }

    /**
     * Ignored, so the settings property stays null unless written through getSettingsWrapper.
     * Until then updateConnectionKey yields a null key for slots.
     */
    @Override
    protected void setSettings(Settings settings)
    {
        // not applicable for slot
    }

}
