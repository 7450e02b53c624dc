package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.scl.Settings;

/**
 * This class is used as a JAXB XML adapter for {@link Settings} properties.
 */
public class SettingsPropertyXmlAdapter extends ObjectPropertyXmlAdapter<Settings> {
}
