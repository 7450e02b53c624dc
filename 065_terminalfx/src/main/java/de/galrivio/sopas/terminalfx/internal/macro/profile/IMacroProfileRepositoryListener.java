/*
 * Receives each added or removed macro together with the profile it belongs to.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

import de.galrivio.sopas.terminalfx.internal.macro.Macro;

public interface IMacroProfileRepositoryListener {

    void macroAdded(MacroProfile profile, Macro macro);

    void macroRemoved(MacroProfile profile, Macro macro);

}
