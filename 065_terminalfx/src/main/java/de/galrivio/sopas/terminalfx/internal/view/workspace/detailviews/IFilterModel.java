/*
 * Model state that the filter panel edits: an active flag and the filter object.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.terminalfx.internal.filter.IFilter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;

/*
 * Model interface for filter settings.
 */
public interface IFilterModel {

    BooleanProperty filterActiveProperty();

    /**
     * Null whenever the panel's filter checkbox is cleared.
     */
    ObjectProperty<IFilter> filterProperty();
}
