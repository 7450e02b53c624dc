/*
 * Event that is also IRefreshable, with a settable IDANode value and an ITypeElement type.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

public interface ICoreEvent extends IDAEvent, IRefreshable {

    void setEventValue(final IDANode newValue);

    boolean isReplayActive();

    ITypeElement getType();
}
