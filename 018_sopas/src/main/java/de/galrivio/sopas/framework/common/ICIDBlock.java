package de.galrivio.sopas.framework.common;

import java.util.List;

/**
 * A named block together with the names of the variables belonging to it.
 */
public interface ICIDBlock
{

    /**
     * The name of the block.
     *
     * @return Name of the block
     */
    public String getName();

    /**
     * The names of the variables.
     *
     * @return List of the variable names
     */
    public List<String> getVariableNames();
}
