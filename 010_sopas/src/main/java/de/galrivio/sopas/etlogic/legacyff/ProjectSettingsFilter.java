/*
 * Event filter that passes only start elements whose local name is ProjectSettings, whatever their
 * namespace, so a filtered reader jumps straight there.
 */
package de.galrivio.sopas.etlogic.legacyff;

import javax.xml.stream.EventFilter;
import javax.xml.stream.events.XMLEvent;

/**
 * Accepts only ProjectSettings start elements.
 */
public class ProjectSettingsFilter implements EventFilter {
    @Override
    public boolean accept(XMLEvent event) {
        if (event.isStartElement()) {
            String l_name = event.asStartElement().getName().getLocalPart();
            return "ProjectSettings".equals(l_name);
        }
        return false;
    }
}
