/*
 * Describes one slot of a system: a non-null id, mandatory and controller flags, a bindable label,
 * observable read-only state, and the device context and matcher tied to it.
 */
package de.galrivio.sopas.idefix.model.api.systems;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.model.api.DFXModelState;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;

import javax.annotation.Nonnull;

public interface IDFXSystemSlot {

	@Nonnull
		public String getId();
	
	public boolean isMandatory();
	
	public boolean isController();
	
	public StringProperty labelProperty();
	
	public void setLabel(String name);
	
	public String getLabel();
	
	/**
	 * Callers may observe assignment, sync and model state through these properties but cannot set
	 * them through this interface.
	 */
	public ReadOnlyBooleanProperty assignedProperty();
	
	public boolean isAssigned();
	
	public ReadOnlyBooleanProperty synchronProperty();
	
	public boolean isSynchron();
	
	public IDFXDeviceContext getSlotDeviceContext();
	
	/**
	 * The matcher must not be null, and getMatcher is declared never to return null.
	 */
	public void setMatcher(@Nonnull DFXSlotDeviceMatcher matcher);
	
	public @Nonnull DFXSlotDeviceMatcher getMatcher();
	
	public ReadOnlyObjectProperty<DFXModelState> modelStateProperty();
	
	public DFXModelState getModelState();
	
}
