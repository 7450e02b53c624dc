package de.galrivio.sopas.device.api;

/**
        <p>
        Attributes relevant for numeric nodes.
        </p>

* */
public interface IDANumberAttributes {

    /** Returns the minimal allowed value */
    Number getMinValue();

    /** Returns the maximal allowed value */
    Number getMaxValue();

    /** Returns the nodes default value */
    Number getDefaultValue();

    /**
     * Returns the physical unit of this node, or <code>null</code>
     * if unavailable.
     */
    String getPhysicalUnit();

    /**
     * Returns <code>true</code> for fixpoint, otherwise
     * <code>false</code>.
     */
    boolean isFixedPointNumber();

    /**
     * Returns the <em>fixedPointBase</em> of this node (only valid
     * for fixed pointed nodes).
     */
    DAFixedPointBase getFixedPointBase();

    /**
     * Returns the <em>fracDigits</em> of this node
     * (only valid for fixed pointed nodes).
     */
    Integer getFixedPointPosition();
}
