/*
 * Callback for a change in whether the channel at an index is selected.
 */
package de.galrivio.sopas.standardcontrols.ytplotter;

interface IModelListener {

    void channelSelectionChanged(int index, boolean selected);

}
