/*
 * Contract for the store of macro profiles. It keeps one selected profile, exposed as a JavaFX
 * property for binding, and a read-only observable list of all profiles that callers change only
 * through the add, update and remove methods. Single macros or whole profiles move to and from
 * files by path. Each import or export returns an ImportExportResult, so callers test its
 * ReturnCode rather than the object alone.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

import de.galrivio.sopas.terminalfx.internal.macro.Macro;

import java.nio.file.Path;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

public interface IMacroProfileRepository {

    ObjectProperty<MacroProfile> selectedProfileProperty();

    void setSelectedProfile(final MacroProfile profile);

    MacroProfile getSelectedProfile();

    boolean addListener(final IMacroProfileRepositoryListener listener);

    boolean removeListener(final IMacroProfileRepositoryListener listener);

    ObservableList<MacroProfile> getMacroProfilesUnmodifiable();

    boolean addMacroProfile(MacroProfile macroProfile);

    void updateMacroProfile(MacroProfile macroProfile);

    boolean removeMacroProfile(MacroProfile macroProfile);

    /**
     * The macro read from path is meant for the given profile, which is passed in as the target.
     */
    ImportExportResult<Macro> importMacro(MacroProfile macroProfile, Path path);

    ImportExportResult<Macro> exportMacro(Macro macro, Path path);

    ImportExportResult<MacroProfile> importMacroProfile(Path path);

    ImportExportResult<MacroProfile> exportMacroProfile(MacroProfile profile, Path path);
}
