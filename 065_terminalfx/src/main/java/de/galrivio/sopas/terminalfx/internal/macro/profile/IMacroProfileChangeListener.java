/*
 * Callback for changes to the macros of one MacroProfile. Each event is a Change whose flag
 * methods return false and whose macro is null unless a subclass overrides them, so a sender
 * overrides the one flag that applies together with getMacro.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

import de.galrivio.sopas.terminalfx.internal.macro.Macro;

@FunctionalInterface
public interface IMacroProfileChangeListener {

    public class Change {

        private final MacroProfile m_profile;

        public Change(final MacroProfile profile) {
            m_profile = profile;
        }

        public MacroProfile getProfile() {
            return m_profile;
        }

        public boolean wasAdded() {
            return false;
        }

        public boolean wasRemoved() {
            return false;
        }

        public boolean wasUpdated() {
            return false;
        }

        public Macro getMacro() {
            return null;
        }
    }

    /**
     * Called once per change; the Change tells which kind of change happened and which macro it
     * concerns.
     */
    void onChanged(final Change change);

}
