package de.galrivio.sopas.one.toolkit.fx.control.compound;

/**
 * Describes an item of the compound button. Should be used as enum.
 */
public interface ICompoundItem
{
    /**
     * Returns the id of the compound item.
     *
     * @return id
     */
    public String getId();

    /**
     * Returns the label to display as text.
     *
     * @return a label string
     */
    public String getLabel();

    /**
     * Returns the tooltip for this item.
     *
     * @return a tooltip string
     */
    public String getTooltip();
}
