package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;

import java.awt.Image;

/**
 * Interface to provide access to the model (i.e. the sensor).
 */
public interface IEnumAccess
{
    /**
     * Called to perform a read of the underlying data source.
     */
    public void readValue();

    /**
     * Return an empty template node that types the value used by the control.
     *
     * @return an empty template node that types the value used by the control
     */
    public IDANode createTemplateNode();

    /**
     * Resolves a node that may contain a reference to a resolvable node.
     *
     * @param node
     *            The node who's value is resolved
     *
     * @return the resolved value. If the node is not resolvable, the specified parameter can be returned.
     */
    public IDANode resolveValue(IDANode node);

    /**
     * Write the value represented by the node passed as a parameter to the sensor.
     *
     * @param node
     *            Node containing the data to be written
     */
    public void writeValue(IDANode node);

    /**
     * Return the localized text for the specified choice.
     *
     * @param choice
     *            The choice to be looked up
     * @return The localized text for the specified choice
     */
    public String getChoiceText(IDAChoice choice);

    /**
     * Return the image for the specified choice.
     *
     * @param choice
     *            The choice to lookup
     * @return The image for the specified choice
     */
    public Image getChoiceImage(IDAChoice choice);
}
