package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;

/**
 * Provides abstract factory methods for the different DAItems. All DAItemFactories
 * must use the createDA-Items methods of this interface to produce the DAItems.
 */
public interface IDAItemFactory
{

    /**
     * Each item kind has its own creation method, and the internal name is the only input each one
     * takes.
     */
    public IDAVariable createVariable(String internalName);

    public IDAFile createFile(String internalName);

    public IDAEvent createEvent(String internalName);

    public IDAMethod createMethod(String internalName);

    public IDACondition createCondition(String internalName);

}
