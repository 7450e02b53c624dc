/*
 * Binds the tag name "Diagnosis" to a handler whose only nested handler is a new ProfileHandler,
 * created on each setupHandlers call.
 */
package de.galrivio.sopas.framework.sudd.vid.diagnosis;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.util.Collections;
import java.util.List;

public class DiagnosisHandler extends XmlPullContextTagHandler {

    public DiagnosisHandler() {
        super("Diagnosis");
    }

    @Override
    protected List<ProfileHandler> setupHandlers() {
        return Collections.singletonList(new ProfileHandler());
    }

}
