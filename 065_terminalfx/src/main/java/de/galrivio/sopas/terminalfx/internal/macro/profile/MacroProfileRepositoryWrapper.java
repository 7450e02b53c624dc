/*
 * Gives each caller its own selected-profile property in front of a shared repository and passes
 * every other call straight to the delegate. The wrapper reads the delegate's selection once, at
 * construction, and afterwards pushes each change of its own property into the delegate, where the
 * shared repository updates flags and saves. Several wrappers over one repository can therefore
 * each report a different selected profile.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

import de.galrivio.sopas.terminalfx.internal.macro.Macro;

import java.nio.file.Path;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public class MacroProfileRepositoryWrapper implements IMacroProfileRepository {

	private final IMacroProfileRepository m_delegate;

	private final ObjectProperty<MacroProfile> m_selectedProfileProperty;

	public MacroProfileRepositoryWrapper(IMacroProfileRepository decoratee) {
		this.m_delegate = decoratee;
		// Starts empty and is filled before the listener exists, so the initial copy is not
		// written back to the delegate.
		this.m_selectedProfileProperty = new SimpleObjectProperty<>(null);
		setSelectedProfile(this.m_delegate.getSelectedProfile());
		// Forwards every change, including to null; the shared repository only reacts to non-null
		// values.
		this.m_selectedProfileProperty.addListener((observable, oldProfile, newProfile) -> this.m_delegate.setSelectedProfile(newProfile));
	}

	@Override
	public boolean addListener(IMacroProfileRepositoryListener listener) {
		return this.m_delegate.addListener(listener);
	}

	@Override
	public boolean removeListener(IMacroProfileRepositoryListener listener) {
		return this.m_delegate.removeListener(listener);
	}

	@Override
	public ObjectProperty<MacroProfile> selectedProfileProperty() {
		return this.m_selectedProfileProperty;
	}

	@Override
	public MacroProfile getSelectedProfile() {
		// Answers from the wrapper's own property, which may differ from the delegate when another
		// wrapper changed the selection.
		return this.m_selectedProfileProperty.get();
	}

	@Override
	public void setSelectedProfile(MacroProfile profile) {
		this.m_selectedProfileProperty.set(profile);
	}

	@Override
	public ObservableList<MacroProfile> getMacroProfilesUnmodifiable() {
		return this.m_delegate.getMacroProfilesUnmodifiable();
	}

	@Override
	public boolean addMacroProfile(MacroProfile macroProfile) {
		return this.m_delegate.addMacroProfile(macroProfile);
	}

	@Override
	public void updateMacroProfile(MacroProfile profile) {
		this.m_delegate.updateMacroProfile(profile);
	}

	@Override
	public boolean removeMacroProfile(MacroProfile macroProfile) {
		return this.m_delegate.removeMacroProfile(macroProfile);
	}

	@Override
	public ImportExportResult<Macro> importMacro(MacroProfile profile, Path macroFile) {
		return this.m_delegate.importMacro(profile, macroFile);
	}

	@Override
	public ImportExportResult<Macro> exportMacro(Macro macro, Path targetFile) {
		return this.m_delegate.exportMacro(macro, targetFile);
	}

	@Override
	public ImportExportResult<MacroProfile> importMacroProfile(Path profile) {
		return this.m_delegate.importMacroProfile(profile);
	}

	@Override
	public ImportExportResult<MacroProfile> exportMacroProfile(MacroProfile profile, Path targetFile) {
		return this.m_delegate.exportMacroProfile(profile, targetFile);
	}

}
