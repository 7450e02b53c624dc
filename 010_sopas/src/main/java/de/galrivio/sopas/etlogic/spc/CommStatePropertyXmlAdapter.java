package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;

/**
 * A simple XML adapter for using a CommState property in Jaxb.
 *
 */
public class CommStatePropertyXmlAdapter extends ObjectPropertyXmlAdapter<CommState>
{
}
