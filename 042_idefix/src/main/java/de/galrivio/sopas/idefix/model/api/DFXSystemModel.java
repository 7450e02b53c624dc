package de.galrivio.sopas.idefix.model.api;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.model.api.systems.DFXSystemConfigTodoFactory;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemConfigTodo;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemModelContext;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for driver specific model.<br>
 * <br>
 * It is the model (in the MVC sense), which provides access to all drivers specific values such as process data or configuration parameters.<br>
 * It also provides access to the SOPAS backend via reading from or writing to the device (i.e. writing configuration parameters).<br>
 * The model makes use of the SOPAS Device Access Interface (DA) to encapsulate the communication.<br>
 * The individual drivers or view builders will not directly use DA but only interface with the model.<br>
 * <br>
 * All connected devices are exposed to the model. This allows the system back end driver to access another model instance and its data.<br>
 * To create a system driver, it is necessary to override the DFXSystemModel.<br>
 */
public abstract class DFXSystemModel extends DFXModel {

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DFXSystemModel.class);

  /**
   * Definition of all "things to do" to finish the current System configuration.
   */
  private final ObservableList<IDFXSystemConfigTodo> m_systemConfigTodos = FXCollections.observableArrayList();

  /**
   * Externally set model context.
   */
  private IDFXSystemModelContext m_modelContext;

  /**
   * Set modelContext. May only be set once. Set by the System.
   *
   * @param modelContext The context of this model. (by whom it is created/destroyed)
   */
  public final void setModelContext(final IDFXSystemModelContext modelContext) {
    // The base setter runs first. If a context is already set, it throws before this field is
    // overwritten, so both fields always hold the same object. The inherited base-type setter does
    // not fill this field.
    super.setModelContext(modelContext);
    m_modelContext = modelContext;
  }

  /**
   * Returns the list of {@link IDFXSystemSlot}s.
   * <p>
   * @return list of {@link IDFXSystemSlot}s
   */
  public final List<IDFXSystemSlot> getSystemSlots() {
    return m_modelContext.getSystemSlots();
  }

  /**
   * Returns the {@link IDFXSystemSlot} for the given id.
   * <p>
   * @param slotId slot id
   * @return SystemSlot for the slot id
   * @throws IllegalArgumentException if the slot id is null or empty or no slot exists for it
   */
  @Nonnull
  public final IDFXSystemSlot getSystemSlotById(@Nonnull final String slotId) {
    // Null and empty ids are rejected before the search. Otherwise the first slot whose id matches
    // wins.
    if ((slotId == null) || slotId.isEmpty()) {
      throw new IllegalArgumentException("The slot is invalid.");
    }
    for (IDFXSystemSlot l_slot : getSystemSlots()) {
      if (l_slot.getId().equals(slotId)) {
        return l_slot;
      }
    }
    // This method never returns null; an unknown id always ends in this exception.
    throw new IllegalArgumentException("The slot with id " + slotId + " doesn't exist in the system.");
  }

  /**
   * Returns the device for the given {@link IDFXSystemSlot}.
   * <p>
   * @param systemSlot the system slot
   * @return device or null if the slot is not assigned
   */
  @Nullable
  public final IDFXDevice getDeviceBySlot(@Nonnull final IDFXSystemSlot systemSlot) {
    // For an unassigned slot, null is returned without touching its slot device context.
    if (!systemSlot.isAssigned()) {
      return null;
    }
    return systemSlot.getSlotDeviceContext().getDevice();
  }

  /**
   * Returns the device for the given {@link IDFXSystemSlot}.
   * <p>
   * @param slotId slot id
   * @return device or null
   */
  public final IDFXDevice getDeviceBySlotId(final String slotId) {
    // An unknown or empty id throws IllegalArgumentException from getSystemSlotById, so that
    // exception reaches the caller.
    IDFXSystemSlot l_systemSlot = this.getSystemSlotById(slotId);
    if (l_systemSlot != null) {
      return this.getDeviceBySlot(l_systemSlot);
    }
    return null;
  }

  /**
   * List containing all things todo to finish the system. E.g. "Slot 2: a device from the type XXX needs to get assigned."
   *
   * @return observable List with strings.
   */
  public final ObservableList<IDFXSystemConfigTodo> getSystemConfigTodos() {
    return m_systemConfigTodos;
  }

  /**
   * Start reading from the current system.
   *
   * @param useCase the read use case (synchronization or initial upload).
   * @param itemNames the item names
   * @return list of item names.
   */
  @Override
  public final List<String> startReadFromDevice(final DFXReadUseCase useCase, final List<String> itemNames) {
    // This is final so that system drivers use startReadFromSystem. The list is passed through
    // unchanged.
    return super.startReadFromDevice(useCase, itemNames);
  }

  /**
   * Start reading from the current system and all it's associated devices. The key is the systemslot ID.
   * Callback function for read operation.
   * Called before the operation starts. Override this
   * function to perform and prepare functionality (e.g. switch user level)
   * before the read command is sent to all devices part of the system.
   *
   * @param useCase the read use case (synchronization or initial upload).
   * @param itemNames names of the paths to read in SOPAS notation, such as "/app/version".
   * @return Map of itemNames that are to be read from the system.
   */
  public Map<String, List<String>> startReadFromSystem(@Nonnull final DFXReadUseCase useCase, @Nonnull final Map<String, List<String>> itemNames) {
    // The keys are system slot ids. Returning the map unchanged reads every requested item from
    // every slot.
    return itemNames;
  }

  /**
   * Does nothing for a system model; {@link #endReadFromSystem(DFXTaskResult, Map)} is the callback to override.
   *
   * @param result the result of the read operation in the system.
   * @param readConflicts list of read conflicts that occurred during the read operation.
   */
  @Override
  public final void endReadFromDevice(final DFXTaskResult result, final List<IDFXReadConflict> readConflicts) {

  }

  /**
   * Called when the read operation in the current system has finished.
   * Called after the operation successfully request the data from the slots, or reports an error.
   * Override this function to perform validation or signal the user.
   *
   * @param result the result of the read operation in the system.
   * @param readConflicts Map of read conflicts that occurred during the read operation. The key is the systemslot id.
   */
  public void endReadFromSystem(@Nonnull final DFXTaskResult result, @Nonnull final Map<String, List<IDFXReadConflict>> readConflicts) {

  }

  /**
   * Callback function for write operation.
   * Called before the operation starts.
   * The return value holds the names that are going to be the list to write.
   *
   * @param useCase the write use case (synchronization or initial download).
   * @param itemNames names of the paths to write in SOPAS notation, such as "/app/version".
   * @return list of itemNames that are to be written to the backend.
   */
  @Override
  public final List<String> startWriteToDevice(final DFXWriteUseCase useCase, final List<String> itemNames) {
    // This is final for the same reason as startReadFromDevice; system drivers override
    // startWriteToSystem.
    return super.startWriteToDevice(useCase, itemNames);
  }

  /**
   * Callback function for write operation in the system.
   * Called before the operation starts. Override this
   * function to perform and prepare functionality (e.g. switch user level)
   * before the write command is sent to all devices part of the system.
   *
   * @param useCase the write use case (synchronization or initial download).
   * @param itemNames names of the paths to write in SOPAS notation, such as "/app/version".
   * @return Map of itemNames that are to be written to the system.
   */
  public Map<String, List<String>> startWriteToSystem(@Nonnull final DFXWriteUseCase useCase, @Nonnull final Map<String, List<String>> itemNames) {
    return itemNames;
  }

  /**
   * Does nothing for a system model; {@link #endWriteToSystem(DFXTaskResult, Map)} is the callback to override.
   *
   * @param result the result of the write operation.
   * @param writeConflicts list of write conflicts that occurred during the write operation.
   */
  @Override
  public final void endWriteToDevice(final DFXTaskResult result, final List<IDFXWriteConflict> writeConflicts) {

  }

  /**
   * Called when the write operation in the current system has finished.
   * Called after the operation successfully request the data from the slots, or reports an error.
   * Override this function to perform validation or signal the user.
   *
   * @param result the result of the write operation in the system.
   * @param writeConflicts Map of write conflicts that occurred during the write operation. The key is the systemslot id.
   */
  public void endWriteToSystem(@Nonnull final DFXTaskResult result, @Nonnull final Map<String, List<IDFXWriteConflict>> writeConflicts) {

  }

  /**
   * Method to perform slot initialization. In this function all variables have to be initialized, and a valid SA channel needs to be opened.
   *
   * @param systemSlot The {@link IDFXSystemSlot} to initialize.
   *
   */
  public void initializeSystemSlot(final IDFXSystemSlot systemSlot) {
    //no-op
  }

  /**
   * Method to terminate a system slot. All communication to the slot is canceled and all variables are terminated.
   *
   * @param systemSlot The {@link IDFXSystemSlot} to terminate.
   *
   */
  public void terminateSystemSlot(final IDFXSystemSlot systemSlot) {
    //no-op
  }

  /**
   * Factorymethod for the localization of the slot labels.
   *
   * @param slotId the id of the slot to translate the slot label for.
   * @return The slotlabel to translate.
   */
  public abstract String localizeSlotLabel(String slotId);

  /**
   * Update the system config ToDo-List to finish the system configuration.
   * The list is rebuilt with an entry for each mandatory slot that is not assigned according to the "slotConfig" variable.
   */
  public void updateSystemConfigTodoList() {
    // The list is emptied first so it is rebuilt each time. Observers see the clear and then one
    // change per added batch. If reading fails, the list stays empty or only partly filled.
    getSystemConfigTodos().clear();
    IDFXVariable l_slotConfigVariable = null;
    IDANode l_slotConfig = null;
    List<IDANode> l_slotStructs = null;
    try {
      // Any failure here becomes an IllegalArgumentException, whether the variable is missing, a
      // value is null or a read fails.
      l_slotConfigVariable = getDevice().getVariable("slotConfig");
      l_slotConfig = l_slotConfigVariable.getValue();
      l_slotStructs = l_slotConfig.getChildren();
    } catch (Exception e) {
      throw new IllegalArgumentException("cannot read 'slotConfig' variable.");
    }

    // Only mandatory slots can produce entries. Each one scans all structs, so the cost is slots
    // times structs.
    for (IDFXSystemSlot l_slot : getSystemSlots()) {
      if (l_slot.isMandatory()) {
        for (int i = 0; i < l_slotStructs.size(); i++) {
          try {
            final IDANode l_singleStruct = l_slotStructs.get(i);
            final IDANode l_slotId = l_singleStruct.getChild("slotId");
            // A slot is matched to its struct by comparing the slot id with the struct's slotId
            // string. A mandatory slot with no matching struct adds no entry.
            if (l_slot.getId().equals(l_slotId.getString())) {
              final boolean l_assigned = l_singleStruct.getChild("assigned").getBoolean();
              if (!l_assigned) {
                String l_hint = RES.getMessage("SystemConfigTodo.assign.slot", l_slot.getId());
                // The factory may return several entries for one slot, so they are added with
                // addAll.
                getSystemConfigTodos().addAll(DFXSystemConfigTodoFactory.createSystemConfigTodo(l_slot, l_hint));
              }
              // The first matching struct decides, and later structs with the same slotId are
              // ignored.
              break;
            }
          } catch (DAException e) {
            // A DAException on one struct stops the whole update, leaving only the entries added
            // so far.
            throw new IllegalArgumentException("cannot read slot.");
          }
        }
      }
    }
  }
}
