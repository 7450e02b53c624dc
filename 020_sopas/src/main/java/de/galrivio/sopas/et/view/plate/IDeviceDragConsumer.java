package de.galrivio.sopas.et.view.plate;

/**
 * @category view
 */
public interface IDeviceDragConsumer
{
    /**
     * Returns the pseudo plate, which is needed for dragging per mouse.
     *
     * @return The pseudo plate.
     */
    PseudoPlate getPseudoPlate();

    /**
     * Clears the current selection.
     */
    void clearSelection();
}
