/*
 * Declares callbacks that receive a DARefreshInstruction along with the IDAVariable or IDAEvent it
 * concerns; the two overloads let a caller pass either kind of item.
 */
package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAVariable;

public interface IDARefreshInstructionListener
{

    public void currentRefreshInstructionChanged(IDAVariable item, DARefreshInstruction refreshInstr);

    public void currentRefreshInstructionChanged(IDAEvent item, DARefreshInstruction refreshInstr);
}
