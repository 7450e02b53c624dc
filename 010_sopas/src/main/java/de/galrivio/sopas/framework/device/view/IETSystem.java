package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.etlogic.modelcontext.ETSystemModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.system.SlotConfig;
import de.galrivio.sopas.etlogic.system.SystemConfig;
import de.galrivio.sopas.framework.device.view.attachement.DataAttachment;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

import java.io.InputStream;
import java.util.List;
import java.util.function.Predicate;

/**
 * A device composed of slots, one of which is returned by getController.
 */
public interface IETSystem extends IETDevice
{
	/** List of all existing slots */
	List<IETSystemSlot> getSystemSlots();

	/**
	 * List of slots, depending on given filter
	 * @param filter
	 * 		the slot filter
	 */
	List<IETSystemSlot> getSystemSlots(Predicate<? super IETSystemSlot> filter);

	/**
	 * Get the controller slot in the system
	 * @return controller
	 */
	IETSystemSlot getController();

	/**
	 * Unlike the slot assignment methods, declares no checked exception.
	 */
	void applySystemConfiguration(SystemConfig config);

	/**
	 * Apply assignment to slot
	 * @param endpoint
	 * 		the endpoint to assign to
	 * @param assignment
	 * 		the assignment for the endpoint
	 * @throws Exception
	 */
	void addAssignmentToSlot(IDFXSystemSlot endpoint, SlotConfig assignment) throws Exception;

	/**
	 * Unassign device from the endpoint
	 * @param endpoint
	 * 		the endpoint to unassign from
	 * @throws Exception
	 */
	void removeAssignmentFromSlot(IDFXSystemSlot endpoint) throws Exception;

	/**
	 * Delete the system configuration todo listener
	 */
	public void deleteSystemConfigTodoListener();

	/**
	 * Narrows the inherited return type, so callers need no cast to reach system-specific context.
	 */
	@Override
	ETSystemModelContext getModelContext();

	/**
	 * Set an {@link DataAttachment} for a slot specified by
	 * the slot key.
	 * @param slotKey
	 * 		the slot key
	 * @param attachment
	 * 		the attachment
	 */
	void setAttachmentForSlot(String slotKey, DataAttachment attachment);

	/**
	 * Get the attachment for a slot specified by the slot key
	 * @param slotKey
	 * 		the slot key
	 *
	 * @return
	 * 		the attachment
	 */
	InputStream getAttachmentForSlot(String slotKey);
}
