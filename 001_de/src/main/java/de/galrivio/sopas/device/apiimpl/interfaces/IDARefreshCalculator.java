/*
 * Declares a source of the current DARefreshInstruction that also keeps a list of
 * IDARefreshInstructionListener objects, which callers can add, remove and read back.
 */
package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.DARefreshInstruction;

import java.util.List;

public interface IDARefreshCalculator
{

    public void addRefreshInstructionListener(IDARefreshInstructionListener listener);

    public void removeRefreshInstructionListener(IDARefreshInstructionListener listener);

    public DARefreshInstruction getCurrentRefreshInstruction();

    public List<IDARefreshInstructionListener> getListeners();

}
