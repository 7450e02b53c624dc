/*
 * Keeps the terminal's macro profiles in one XML repository file in the working directory and
 * rewrites that whole file after changes. The constructor loads the file, or a bundled default
 * resource when the file is missing or unreadable as XML, then chooses a selected profile and
 * starts watching the selection. Every profile it adds gets this object as its change listener, so
 * macro additions and removals inside a profile are saved and then forwarded to repository
 * listeners. Import and export methods return an ImportExportResult carrying a return code.
 * Callers get a wrapper around one shared instance from the static factory.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.api.ITerminalFolders;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileFormats;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileUtils;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.macro.parser.MacroFormat;
import de.galrivio.sopas.terminalfx.internal.macro.parser.power.PowerMacroParser;
import de.galrivio.sopas.terminalfx.internal.macro.parser.xml.XmlMacroParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

public class MacroProfileRepository implements IMacroProfileRepository, IMacroProfileChangeListener {

	private static final Logger LOG = Logger.getLogger(MacroProfileRepository.class.getName());

	protected static final String REPOSITORY_FILENAME = "MacroProfileRepository.xml";

	protected static final String DEFAULT_REPOSITORY_FILENAME = "defaultMacroProfileRepository.xml";

	/**
	 * Shared JAXB context, created lazily by getContext and reused by every instance and static
	 * method.
	 */
	private static JAXBContext ms_context = null;

	/**
	 * The single repository built by the first factory call; the folders argument of later calls
	 * is not used.
	 */
	private static IMacroProfileRepository ms_profileRepository = null;

	private final File m_repositoryFile;

	/**
	 * Plain list with no locking and no duplicate check; events go to entries in registration
	 * order.
	 */
	private final List<IMacroProfileRepositoryListener> m_listener;

	/**
	 * Synchronized observable list whose adds and removes are run on the FX thread via
	 * FXUtil.runLaterAndWait.
	 */
	private final ObservableList<MacroProfile> m_profiles;

	private final ObjectProperty<MacroProfile> m_selectedProfileProperty;

	/**
	 * The first call fixes the repository file; each call, including the first, returns a new
	 * wrapper with its own selection property that writes through to the shared instance.
	 */
	public synchronized static IMacroProfileRepository createMacroProfileRepository(ITerminalFolders folders) {
		if (ms_profileRepository == null) {
			ms_profileRepository = new MacroProfileRepository(folders);
		}
		return new MacroProfileRepositoryWrapper(ms_profileRepository);
	}

	protected MacroProfileRepository(ITerminalFolders folders) {
		// Resolves the repository file as working directory plus REPOSITORY_FILENAME, e.g. "/work"
		// gives "/work/MacroProfileRepository.xml".
		this(Paths.get(folders.getWorkingDirectory().toString(), REPOSITORY_FILENAME));
	}

	private MacroProfileRepository(Path repositoryFile) {
		this.m_repositoryFile = repositoryFile.toFile();
		this.m_listener = new LinkedList<>();
		this.m_profiles = FXCollections.synchronizedObservableList(FXCollections.<MacroProfile>observableArrayList());
		this.m_selectedProfileProperty = new SimpleObjectProperty<>();
		LOG.log(Level.FINE, "Check if MacroProfileRepository exists: " + this.m_repositoryFile.getAbsolutePath());
		if (this.m_repositoryFile.exists()) {
			try {
				LOG.log(Level.INFO, "MacroProfileRepository found " + this.m_repositoryFile.getAbsolutePath());
				// Profiles are added one at a time through addMacroProfileInternal, so entries
				// equal to one already present are skipped, and each is attached to this listener.
				MacroProfileRepositoryPersistence l_persistence = loadPersistence(new FileInputStream(this.m_repositoryFile));
				for (MacroProfile l_macroProfile : l_persistence.getProfiles()) {
					addMacroProfileInternal(l_macroProfile);
				}
			} catch (JAXBException | FileNotFoundException e) {
				LOG.log(Level.SEVERE, "Unable to load MacroProfileRepository from file: " + this.m_repositoryFile.getAbsolutePath(), e);
				// Drops any profiles added before the failure so the defaults are not mixed with
				// part of the file.
				this.m_profiles.clear();
				loadDefaultMacroProfileRepository();
			}
		} else {
			// Nothing is written here; the repository file first appears on the first persist.
			loadDefaultMacroProfileRepository();
		}
		// The initial choice is set before the listener is registered, so it neither changes
		// selected flags nor saves.
		this.m_selectedProfileProperty.set(findSelectedProfile());
		this.m_selectedProfileProperty.addListener(this::handleSelectedProfileChanged);
	}

	private void loadDefaultMacroProfileRepository() {
		LOG.log(Level.INFO, "Loading default  macro profile repository!");
		List<MacroProfile> l_defaults = new ArrayList<>();
		try {
			// The default resource is looked up next to this class; if it cannot be parsed the
			// list stays empty and the repository starts without profiles.
			l_defaults.addAll(loadPersistence(MacroProfileRepository.class.getResourceAsStream(DEFAULT_REPOSITORY_FILENAME)).m_macroProfiles);
		} catch (JAXBException l_exception) {
			LOG.log(Level.SEVERE, "Failed to load default macro profile repository! ", l_exception);
		}
		for (MacroProfile l_macroProfile : l_defaults) {
			addMacroProfileInternal(l_macroProfile);
		}
	}

	/**
	 * Precedence is first profile flagged selected, else first default profile, else first
	 * profile, else null for an empty list; e.g. [A default, B selected] yields B, and [A, B] with
	 * no flags yields A.
	 */
	private MacroProfile findSelectedProfile() {
		if (!this.m_profiles.isEmpty()) {
			if (this.m_profiles.stream().anyMatch((profile) -> profile.isSelected())) {
				return this.m_profiles.filtered((profile) -> profile.isSelected()).get(0);
			}
			if (this.m_profiles.stream().anyMatch((profile) -> profile.isDefault())) {
				return this.m_profiles.filtered((profile) -> profile.isDefault()).get(0);
			}
			return this.m_profiles.get(0);
		}
		return null;
	}

	@Override
	public ObjectProperty<MacroProfile> selectedProfileProperty() {
		return this.m_selectedProfileProperty;
	}

	@Override
	public synchronized void setSelectedProfile(MacroProfile profile) {
		this.m_selectedProfileProperty.set(profile);
	}

	@Override
	public synchronized MacroProfile getSelectedProfile() {
		return this.m_selectedProfileProperty.get();
	}

	/**
	 * Only a non-null new value changes flags and saves; setting null leaves the old profile
	 * flagged selected. The old flag is cleared before the new one is set, so this path keeps at
	 * most one profile flagged.
	 */
	private void handleSelectedProfileChanged(ObservableValue<? extends MacroProfile> observable, MacroProfile oldProfile, MacroProfile newProfile) {
		if (newProfile != null) {
			if (oldProfile != null) {
				oldProfile.setSelected(false);
			}
			newProfile.setSelected(true);
			persistSilently();
		}
	}

	@Override
	public boolean addListener(IMacroProfileRepositoryListener listener) {
		return m_listener.add(listener);
	}

	@Override
	public boolean removeListener(IMacroProfileRepositoryListener listener) {
		return m_listener.remove(listener);
	}

	@Override
	public ObservableList<MacroProfile> getMacroProfilesUnmodifiable() {
		// Read-only view over the live list, so later additions and removals show through it.
		return FXCollections.unmodifiableObservableList(this.m_profiles);
	}

	@Override
	public boolean addMacroProfile(MacroProfile profile) {
		// Saves only when the profile was actually new; a duplicate returns false without writing.
		boolean l_result = addMacroProfileInternal(profile);
		if (l_result) {
			persistSilently();
		}
		return l_result;
	}

	private boolean addMacroProfileInternal(MacroProfile macroProfile) {
		// Duplicates are detected with contains, i.e. by MacroProfile equality.
		if (this.m_profiles.contains(macroProfile)) {
			LOG.log(Level.INFO, String.format("%s already in macro profile repository!", macroProfile.getLabel()));
			return false;
		}
		// Blocks until the FX thread has added the profile; the change listener is attached only
		// afterwards.
		FXUtil.runLaterAndWait(() -> m_profiles.add(macroProfile));
		macroProfile.addListener(this);
		return true;
	}

	@Override
	public void updateMacroProfile(MacroProfile profile) {
		// Writes the whole repository, so any in-place edits already made to profiles are saved.
		persistSilently();
	}

	@Override
	public boolean removeMacroProfile(MacroProfile profile) {
		// Rejects default profiles before touching the list or the file.
		if (profile.isDefault()) {
			throw new IllegalArgumentException("Default macro profiles cannot be removed!");
		}
		// Returns true even when the profile was not in the list; the file is saved before the
		// listener is detached.
		FXUtil.runLaterAndWait(() -> m_profiles.remove(profile));
		persistSilently();
		profile.removeListener(this);
		return true;
	}

	@Override
	public ImportExportResult<Macro> importMacro(MacroProfile profile, Path macroFile) {
		// Checks run in order: missing or directory gives FILE_NOT_FOUND, unreadable gives
		// ACCESS_DENIED, neither .mac nor XML gives INVALID_FILEFORMAT.
		if (Files.exists(macroFile) == false || Files.isDirectory(macroFile)) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.FILE_NOT_FOUND);
		}
		if (Files.isReadable(macroFile) == false) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.ACCESS_DENIED);
		}
		if (TerminalFileFormats.isMacFile(macroFile) == false && TerminalFileFormats.isXmlFile(macroFile) == false) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.INVALID_FILEFORMAT);
		} else {
			try {
				String l_content = FileUtils.readFileToString(macroFile.toFile(), "UTF-8");
				MacroFormat l_format = TerminalFileFormats.isMacFile(macroFile) ? MacroFormat.MACRO : MacroFormat.XML;
				// Invalid content makes this throw, which the generic catch below turns into
				// UNKNOWN_ERROR before the model is changed.
				Macro.test2ParseLegacyMacro(l_content, l_format); // validate macrofile
				// The macro is first named after the file's base name, e.g. "init.mac" gives
				// "init"; for XML the name is then replaced by the one the parser reads.
				Macro l_macro = new Macro(FilenameUtils.getBaseName(macroFile.toFile().getName()), l_format);
				if (l_macro.getFormat() == MacroFormat.MACRO) {
					// Legacy content is reread line by line and normalised by
					// createMacroContentFromImport.
					l_macro.setMacroContent(createMacroContentFromImport(macroFile.toFile()));
				} else {
					try (InputStream l_stream = new FileInputStream(macroFile.toFile())) {
						XmlMacroParser l_xmlMacroParser = new XmlMacroParser(); // Current content is valid, so this internal parser does not throw
						l_xmlMacroParser.parseMacro(l_stream);
						l_macro.setName(l_xmlMacroParser.getMacroName());
					}
					// XML content keeps its text but loses its root wrapper unless it already
					// starts with a Macro element.
					l_macro.setMacroContent(createXmlMacroContent(l_content));
				}
				// after syntax check (Macro.test2ParseLegacyMacro() for legacy or l_xmlMacroParser.parseMacro(l_stream) for xml) only change the model
				profile.addMacro(l_macro);
				// A profile not yet in the repository is added here without its own save; the
				// explicit persist below covers both changes.
				if (m_profiles.contains(profile) == false) {
					addMacroProfileInternal(profile);
				}
				try {
					// A failed save is reported as persistFailed while the macro stays in the
					// in-memory model.
					persist();
				} catch (Exception e) {
					return ImportExportResult.persistFailed();
				}
				return ImportExportResult.success(l_macro);
			} catch (IOException e) {
				return ImportExportResult.error(ImportExportResult.ReturnCode.IO_ERROR, e);
			}
			catch (Exception e) {
				return ImportExportResult.error(ImportExportResult.ReturnCode.UNKNOWN_ERROR, e);
			}
		}
	}

	@Override
	public ImportExportResult<Macro> exportMacro(Macro macro, Path targetFolder) {
		// Missing parent folders are created as well.
		if (Files.exists(targetFolder) == false) {
			try {
				Files.createDirectories(targetFolder);
			} catch (IOException e) {
				LOG.log(Level.FINE, "Failed to create directory for macro export!", e);
				return ImportExportResult.error(ImportExportResult.ReturnCode.IO_ERROR);
			}
		}
		// Both a non-writable path and a path that is not a directory are reported as
		// FILE_NOT_FOUND.
		if (Files.isWritable(targetFolder) == false || Files.isDirectory(targetFolder) == false) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.FILE_NOT_FOUND);
		}
		try {
			// TerminalFileUtils.findFileName picks the name from the macro name and the .xml or
			// .mac extension; String.getBytes() encodes with the platform default charset.
			Files.write(Paths.get(targetFolder.toString(), TerminalFileUtils.findFileName(targetFolder.toFile(), macro.getName(),
									macro.getFormat() == MacroFormat.XML ? ".xml" : ".mac")), macro.getMacroContent().getBytes());
			return ImportExportResult.success(macro);
		} catch (IOException e) {
			LOG.log(Level.FINE, "Failed to write macro content to file!", e);
			return ImportExportResult.error(ImportExportResult.ReturnCode.IO_ERROR);
		}
	}

	@Override
	public ImportExportResult<MacroProfile> importMacroProfile(Path profile) {
		if (Files.exists(profile) == false || Files.isDirectory(profile)) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.FILE_NOT_FOUND);
		}
		if (Files.isReadable(profile) == false) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.ACCESS_DENIED);
		}
		// Only paths that TerminalFileFormats recognises as profile files are parsed; all others
		// give INVALID_FILEFORMAT.
		if (TerminalFileFormats.isMacProfileFile(profile)) {
			try {
				// Any failure here, including a root element that is not a MacroProfile and so
				// fails the cast, is reported as INVALID_FILEFORMAT.
				MacroProfile l_importedProfile = (MacroProfile) getContext().createUnmarshaller().unmarshal(profile.toFile());
				// The boolean result is ignored, so a profile equal to one already present still
				// reports success with the newly parsed object.
				addMacroProfile(l_importedProfile);
				return ImportExportResult.success(l_importedProfile);
			} catch (Exception e) {
				LOG.log(Level.FINE, "Failed to import profile to terminal!", e);
				return ImportExportResult.error(ImportExportResult.ReturnCode.INVALID_FILEFORMAT);
			}
		}
		return ImportExportResult.error(ImportExportResult.ReturnCode.INVALID_FILEFORMAT);
	}

	@Override
	public ImportExportResult<MacroProfile> exportMacroProfile(MacroProfile profile, Path targetFile) {
		// Files.createFile needs the parent folder to exist; otherwise its IOException is reported
		// as IO_ERROR.
		if (Files.exists(targetFile) == false) {
			try {
				Files.createFile(targetFile);
			} catch (IOException e) {
				LOG.log(Level.FINE, "Failed to create file for profile export!", e);
				return ImportExportResult.error(ImportExportResult.ReturnCode.IO_ERROR);
			}
		}
		if (Files.isWritable(targetFile) == false) {
			return ImportExportResult.error(ImportExportResult.ReturnCode.ACCESS_DENIED);
		}
		try {
			// Written with the marshaller's default settings, without the formatting and CDATA
			// handling used by persist.
			getContext().createMarshaller().marshal(profile, targetFile.toFile());
			return ImportExportResult.success(profile);
		} catch (JAXBException e) {
			LOG.log(Level.SEVERE, "Failed to marshal profile to file!", e);
			return ImportExportResult.error(ImportExportResult.ReturnCode.UNKNOWN_ERROR, e);
		}
	}

	private String createMacroContentFromImport(File file) throws IOException {
		return createMacroContentFromImport(FileUtils.readLines(file));
	}

	/*package private*/ String createMacroContentFromImport(List<String> lines) throws IOException {
		// Polishing is needed when some non-blank line does not start with "$"; then each
		// non-blank line that PowerMacroParser.isCommand rejects gets a "$A" prefix. E.g. ["$A x",
		// "hello"] turns "hello" into "$Ahello" if isCommand rejects it. Every line ends with
		// "\n", and an empty list yields "".
		boolean l_mustPolish = lines.stream().anyMatch((line) -> !line.trim().isEmpty() && !line.startsWith("$")); // an import file might only contain serial commands
		StringBuilder l_macroContentBuilder = new StringBuilder();
		for (String l_line : lines) {
			if (l_mustPolish && !StringUtils.isBlank(l_line) && PowerMacroParser.isCommand(l_line) == false) {
				l_macroContentBuilder.append("$A");
			}
			l_macroContentBuilder.append(l_line).append("\n");
		}
		return l_macroContentBuilder.toString();
	}

	/*package private*/ String createXmlMacroContent(String validMacroContent) {
		// Trimmed content that begins with "<Macro " is returned unchanged; otherwise only the
		// first tag is removed by the regex, e.g. a leading "<wrapper>" is dropped and everything
		// after it kept.
		if (validMacroContent.trim().startsWith("<Macro ")) {
			return validMacroContent; // <Macro might have attribute names or new lines so a simple replaceFirst(String, String) does not work
		} else {
			return validMacroContent.replaceFirst("<[^>]*>", ""); // replace root xml-node (open: <e ...> or empty: <e ... />)
		}
	}

	@Override
	public void onChanged(Change change) {
		try {
			persist();
			if (change.wasAdded()) {
				fireMacroAdded(change.getProfile(), change.getMacro());
			} else if (change.wasRemoved()) {
				fireMacroRemoved(change.getProfile(), change.getMacro());
			}
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Failed to persist macro repository after profile changed!", e);
		}
	}

	/**
	 * Marshals into a DOM document, then writes it through an identity transformer. The file is
	 * opened and truncated before marshalling starts, so an exception later leaves it empty or
	 * partial.
	 */
	private void persist() throws Exception {
		try (OutputStream l_file = new FileOutputStream(this.m_repositoryFile)) {
			JAXBContext l_context = getContext();
			Marshaller l_marshaller = l_context.createMarshaller();
			l_marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			DocumentBuilderFactory l_docBuilderFactory = DocumentBuilderFactory.newInstance();
			Document l_document = l_docBuilderFactory.newDocumentBuilder().newDocument();

			// The persistence object copies the list, so the marshaller works on a snapshot.
			l_marshaller.marshal(new MacroProfileRepositoryPersistence(this.m_profiles), l_document);

			TransformerFactory l_transformerFactory = TransformerFactory.newInstance();
			Transformer l_nullTransformer = l_transformerFactory.newTransformer();
			l_nullTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// macroContent text is written as CDATA so characters such as "<" and "&" in macros
			// stay literal.
			l_nullTransformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, "macroContent");

			l_nullTransformer.transform(new DOMSource(l_document), new StreamResult(l_file));
		}
	}

	/**
	 * Logs and swallows every failure, so callers such as addMacroProfile still report success.
	 */
	private void persistSilently() {
		try {
			persist();
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Failed to persist macro profile repository!", e);
		}
	}

	private void fireMacroAdded(MacroProfile profile, Macro macro) {
		for (IMacroProfileRepositoryListener l_listener : m_listener) {
			l_listener.macroAdded(profile, macro);
		}
	}

	private void fireMacroRemoved(MacroProfile profile, Macro macro) {
		for (IMacroProfileRepositoryListener l_listener : m_listener) {
			l_listener.macroRemoved(profile, macro);
		}
	}

	/**
	 * One context covers both the repository wrapper and a standalone MacroProfile, so it can read
	 * repository files and single profile files alike.
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(MacroProfileRepositoryPersistence.class, MacroProfile.class);
		}
		return ms_context;
	}

	@SuppressWarnings("unused")
	private static void createSchema() throws IOException, JAXBException {
		getContext().generateSchema(new SchemaOutputResolver() {
			@Override
			public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
				return new StreamResult(new File(".", "MacroProfileRepository.xsd"));
			}
		});
	}

	/**
	 * Throws ClassCastException when the root element unmarshals to anything other than the
	 * repository wrapper.
	 */
	public static MacroProfileRepositoryPersistence loadPersistence(InputStream in) throws JAXBException {
		return (MacroProfileRepositoryPersistence) getContext().createUnmarshaller().unmarshal(in);
	}

	/**
	 * XML shape of the repository file: a MacroProfileRepository root with a required profiles
	 * wrapper holding the profiles.
	 */
	@XmlRootElement(name = "MacroProfileRepository")
	public static class MacroProfileRepositoryPersistence {

		/**
		 * Each profile is written under MacroProfile's own root element name.
		 */
		@XmlElementWrapper(name = "profiles", required = true)
		@XmlElementRefs({ @XmlElementRef(type = MacroProfile.class) })
		private final List<MacroProfile> m_macroProfiles;

		public MacroProfileRepositoryPersistence() {
			this.m_macroProfiles = new ArrayList<>();
		}

		public MacroProfileRepositoryPersistence(List<MacroProfile> profiles) {
			this.m_macroProfiles = new ArrayList<>(profiles);
		}

		public List<MacroProfile> getProfiles() {
			// Returns the live list, not a copy.
			return this.m_macroProfiles;
		}

	}

	/**
	 * Generates the repository schema file via createSchema.
	 */
	public static void main(String[] args) throws IOException, JAXBException {
		createSchema();
	}

}
