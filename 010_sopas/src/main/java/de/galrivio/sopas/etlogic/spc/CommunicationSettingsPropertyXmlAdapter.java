package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;

/**
 * A simple XML adapter for using a CommunicationSettings property in Jaxb.
 *
 */
public class CommunicationSettingsPropertyXmlAdapter extends ObjectPropertyXmlAdapter<CommunicationSettings>
{
}
