/*
 * Model state that the framing panel reads and edits.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;

import javafx.beans.property.ObjectProperty;

/*
 * Model interface for framing settings.
 */
public interface IFramingModel {

    /**
     * Bound in both directions to the panel's current framing.
     */
    ObjectProperty<Framing> framingProperty();

    Framing getFraming();

    /**
     * Each new non-null value is pushed into the panel's framings.
     */
    ObjectProperty<DataRepresentation> dataRepresentationProperty();
}
