package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import de.galrivio.sopas.framework.frontend.channel.IChannelEntity;
import de.galrivio.sopas.framework.frontend.channel.IChannelListener;

/**
 * Adapter zur IChannel-Schnittstelle. Wird injiziert, wenn es sich bei der zu überwachenden
 * Variable, dessen Änderung erkannt werden soll, um eine IChannel-Variable handelt.
 *
 */
public class ChannelListenerProxy implements IChannelListener, IListenerProxy {

    /** VariableListenerProxy, welche als Vermittler zur IChannelManager-Schnittstelle gesehen werden darf.*/
	private VariableListenerProxy vlp;
	
	
	/**
	 * Konstruktor
	 */
	public ChannelListenerProxy(final VariableListenerProxy _vlp) {
		
		this.vlp = _vlp;
	}

	
    /**
     * Diese Methode wird ausgelöst, wenn sich eine im Model abgelegte Variable verändert.
     * @param _source Quelle des Objekts, z.B. eine IChannelEntity-Variable.
     */
    public final void valueChanged(final Object _source, final String _oldVal, final String _newVal) {

        // Diese Methode wird in den richtigen Thread umgeleitet.
        vlp.getModelToETContainerConfig().redirectThread(this.vlp);
    }

	
	/**
	 * The variable object of vlp must be an IChannelEntity, otherwise the cast throws. Registering
	 * this instance routes changes to valueChanged.
	 */
	@Override
	public void addListener() {
		((IChannelEntity)this.vlp.getVariableObj()).addChannelListener(this);
	}

	
	/**
	 * This removes this same instance, matching the registration made in addListener.
	 */
	@Override
	public void removeListener() {
		((IChannelEntity)this.vlp.getVariableObj()).removeChannelListener(this);
	}
}
