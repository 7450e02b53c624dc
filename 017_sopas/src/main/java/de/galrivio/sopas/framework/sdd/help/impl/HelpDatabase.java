/*
 * Finds PDF help for a device Ident by reading DeviceHelpMapping.xml from the working directory
 * and matching each entry's driver name and version. The file is parsed again on every lookup
 * through one static JAXBContext that is created lazily. Candidates are sorted with the highest
 * version first, and index 0 counts as the preferred help. A help counts as installed when a file
 * named after the last segment of its src exists in the help files folder. installHelp downloads
 * missing preferred help through installer tasks, records one result per Ident, and notifies
 * listeners after at least one success.
 */
package de.galrivio.sopas.framework.sdd.help.impl;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.help.IHelp;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabaseListener;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabaseSetup;
import de.galrivio.sopas.framework.sdd.help.InstallResult;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.ITask;
import de.galrivio.sopas.framework.sdd.update.RetryMethodWrapper;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceHelpMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.Match;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.PdfHelp;
import de.galrivio.sopas.utils.SemanticVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class HelpDatabase implements IHelpDatabase {
    /**
     * Passing the versions to compareTo in reverse order puts the version that compares greatest
     * first. For example, 2.1.0 sorts before 1.9.3, so index 0 of a sorted list is the newest
     * help.
     */
    private static class PdfHelpComparator implements Comparator<PdfHelp> {
        @Override
        public int compare(PdfHelp help1, PdfHelp help2) {
            // sort version descending
            SemanticVersion l_version1 = SemanticVersion.parseString(help1.getVersion());
            SemanticVersion l_version2 = SemanticVersion.parseString(help2.getVersion());
            return l_version2.compareTo(l_version1);
        }
    }

    private static final Logger LOG = Logger.getLogger(HelpDatabase.class.getName());
    private static final String DEVICE_HELP_MAPPING_XML = "DeviceHelpMapping.xml";
    /**
     * Static and shared by all instances, so the JAXB context is built once, on first use in
     * getDeviceHelpMappingContext.
     */
    private static JAXBContext ms_deviceHelpMappingContext;
    private final IHelpDatabaseSetup m_setup;
    private final Path m_helpMappingFile;
    private final List<IHelpDatabaseListener> m_listener = new LinkedList<>();
    /**
     * Not final, so the package-private setInstallerFactory can replace the default
     * InstallerFactory.
     */
    private IInstallerFactory m_installerFactory;

    public HelpDatabase(IHelpDatabaseSetup setup) {
        this(setup, DEVICE_HELP_MAPPING_XML);
    }

    /**
     * The mapping file name is resolved against the working directory. For example, the public
     * constructor gives workingDirectory/DeviceHelpMapping.xml.
     */
    HelpDatabase(IHelpDatabaseSetup setup, String deviceHelpMapping) {
        this.m_setup = setup;
        m_helpMappingFile = Paths.get(setup.getWorkingDirectory().toString(), deviceHelpMapping);
        m_installerFactory = new InstallerFactory(m_setup);
        // create the mapping file from the default mapping, or an empty one if that fails
        if (!Files.exists(m_helpMappingFile)) {
            // Failures are only logged and never thrown, so construction always completes. If no
            // file ends up on disk, parseDeviceHelpMapping later falls back to an empty mapping.
            try {
                Files.copy(setup.getDefaultDeviceHelpMapping().openStream(), m_helpMappingFile);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Failed to create default device help mapping file! Try to create empty mapping file!", e);
                try {
                    Files.createFile(m_helpMappingFile);
                    getDeviceHelpMappingContext().createMarshaller().marshal((new DeviceHelpMapping()), m_helpMappingFile.toFile());
                } catch (IOException | JAXBException e1) {
                    LOG.log(Level.SEVERE, "Failed to create empty device help mapping file!", e1);
                }
            }
        }
    }

    /**
     * Returns an empty list when the mapping cannot be parsed. Because the file is read on each
     * call, changes to the mapping take effect on the next lookup.
     */
    private List<PdfHelp> getPotentialPdfHelps(Ident ident) {
        String l_name = ident.getName();
        String l_version = ident.getVersion();
        DeviceHelpMapping l_deviceHelpMapping = null;
        try {
            l_deviceHelpMapping = parseDeviceHelpMapping();
        } catch (JAXBException e) {
            LOG.log(Level.SEVERE, new StringBuilder("Failed to parse device help mapping: ").append(e.getMessage()).toString());
            return Collections.emptyList();
        }
        List<PdfHelp> l_potentialHelps = new ArrayList<>();
        Match_label: for (PdfHelp h : l_deviceHelpMapping.getPdfHelp()) {
            for (Match m : h.getMatch()) {
                if (matchesName(l_name, m) && matchesVersion(l_version, m)) {
                    l_potentialHelps.add(h);
                    // Moving straight to the next PdfHelp adds each entry at most once, even when
                    // several of its Match elements fit.
                    continue Match_label;
                }
            }
        }
        Collections.sort(l_potentialHelps, new PdfHelpComparator());
        return l_potentialHelps;

    }

    private Path getLocalPdfHelpFile(PdfHelp pdfHelp) {
        // Keeps only the text after the last '/'. For example, "manuals/dev/guide.pdf" becomes
        // "guide.pdf". A src with no '/' gives lastIndexOf -1, so the substring starts at 0 and
        // the whole string is used.
        String l_fileName = pdfHelp.getSrc().substring(pdfHelp.getSrc().lastIndexOf("/") + 1);
        return Paths.get(m_setup.getHelpFilesLocation().toString(), l_fileName);
    }

    private boolean isPdfHelpInstalled(PdfHelp pdfHelp) {
        return Files.exists(getLocalPdfHelpFile(pdfHelp));
    }

    @Override
    public List<IHelp> getHelp(Ident ident) {
        List<PdfHelp> l_potentialHelps = getPotentialPdfHelps(ident);
        if (l_potentialHelps.isEmpty()) {
            return Collections.emptyList();
        }
        // Only candidates with a local file are kept, and they stay in descending version order.
        return l_potentialHelps.stream().filter(this::isPdfHelpInstalled).map(help -> new PDFHelpFile(help.getSrc(), help.getVersion(), getLocalPdfHelpFile(help)))
                .collect(Collectors.toList());

    }

    @Override
    public boolean isHelpAvailable(Ident ident) {
        // True when any matching help is installed, even if it is not the preferred, newest one.
        if (getHelp(ident).isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public CheckResult isPreferredHelpAvailable(Ident ident) {
        List<PdfHelp> l_potentialHelps = getPotentialPdfHelps(ident);
        if (!l_potentialHelps.isEmpty()) {
            // Only the newest candidate counts here. If it is missing, the result is
            // AVAILABLE_FOR_INSTALL even when an older matching help is installed.
            return isPdfHelpInstalled(l_potentialHelps.get(0)) ? CheckResult.AVAILABLE : CheckResult.AVAILABLE_FOR_INSTALL;
        }
        return CheckResult.NOT_AVAILABLE;
    }

    @Override
    public Map<Ident, InstallResult> installHelp(List<Ident> idents, ISDDUpdateRepository repository, ISDDUpdateProgressListener progressListener) {
        // If the same Ident appears more than once, the later result overwrites the earlier one in
        // this HashMap.
        Map<Ident, InstallResult> l_results = new HashMap<>();
        for (Ident l_ident : idents) {
            // Cancellation is checked before each Ident, so Idents not yet reached get no entry in
            // the returned map.
            if (progressListener.isCancelled()) {
                break;
            }
            List<PdfHelp> l_potentialPdfHelps = getPotentialPdfHelps(l_ident);
            // No match was found - mark as not available
            if (l_potentialPdfHelps.isEmpty()) {
                l_results.put(l_ident, InstallResult.notAvailable());
                progressListener.stepFinished();
                continue;
            }
            // Do install if necessary
            if (!isPdfHelpInstalled(l_potentialPdfHelps.get(0))) {
                try {
                    // On success, no stepFinished is called here. The default installer,
                    // InstallPdfHelpFile, calls it at the end of execute.
                    ITask l_installTask = m_installerFactory.createInstaller(l_potentialPdfHelps.get(0), repository, progressListener);
                    // Any exception that leaves the retry wrapper is recorded as an ERROR result
                    // for this Ident, and the loop moves on to the next Ident.
                    RetryMethodWrapper.execute(l_installTask).maximal(3);
                    l_results.put(l_ident, InstallResult.success());
                } catch (Exception e) {
                    l_results.put(l_ident, InstallResult.error(e));
                    progressListener.stepFinished();
                    LOG.log(Level.SEVERE, "Could not save help file to local disc.", e);
                }
            } else {
                l_results.put(l_ident, InstallResult.alreadyInstalled());
                progressListener.stepFinished();
            }
        }

        // notify about DB change if installation was successful at least once.
        if (l_results.values().stream().anyMatch(InstallResult::isSuccess)) {
            notifyDatabaseUpdated();
        }

        return l_results;
    }

    @Override
    public Path getDeviceHelpMappingFile() {
        return m_helpMappingFile;
    }

    @Override
    public boolean addListener(IHelpDatabaseListener listener) {
        // The LinkedList accepts duplicates, so a listener added twice is notified twice, and
        // remove takes away only one occurrence.
        return m_listener.add(listener);
    }

    @Override
    public boolean removeListener(IHelpDatabaseListener listener) {
        return m_listener.remove(listener);
    }

    /**
     * Notifies all registered {@link IHelpDatabaseListener} about changes in the database.
     */
    private void notifyDatabaseUpdated() {
        // Listeners run one after another on the thread that called installHelp.
        m_listener.forEach(IHelpDatabaseListener::databaseChanged);
    }

    private DeviceHelpMapping parseDeviceHelpMapping() throws JAXBException {
        // A missing file yields an empty mapping, so lookups return no help instead of failing.
        if (!Files.exists(m_helpMappingFile)) {
            LOG.log(Level.WARNING, "DeviceHelpMapping.xml does not exist! Returning empty mapping!");
            return new DeviceHelpMapping();
        }
        Unmarshaller l_helpMappingUnmarshaller = getDeviceHelpMappingContext().createUnmarshaller();
        return (DeviceHelpMapping) l_helpMappingUnmarshaller.unmarshal(m_helpMappingFile.toFile());
    }

    private static JAXBContext getDeviceHelpMappingContext() throws JAXBException {
        if (ms_deviceHelpMappingContext == null) {
            ms_deviceHelpMappingContext = JAXBContext.newInstance(DeviceHelpMapping.class);
        }
        return ms_deviceHelpMappingContext;
    }

    private boolean matchesVersion(String version, Match m) {
        // Exact equality counts only when the mapping's driver version is a valid semantic
        // version. In every case the driver version is also tried as a regular expression that
        // must match the whole version. For example, "1\\.2\\..*" matches "1.2.7".
        return (SemanticVersion.validateVersionString(m.getDriverversion()) && version.equals(m.getDriverversion())) || version.matches(m.getDriverversion()) ? true : false;
    }

    private boolean matchesName(String name, Match m) {
        // The name matches either by equality or when the driver name, used as a regular
        // expression, matches the whole name.
        return name.equals(m.getDrivername()) || name.matches(m.getDrivername()) ? true : false;
    }

    void setInstallerFactory(IInstallerFactory factory) {
        this.m_installerFactory = factory;
    }

    /**
     * Default factory: each task writes into the help files location from the setup given to
     * HelpDatabase.
     */
    private static class InstallerFactory implements IInstallerFactory {
        final IHelpDatabaseSetup m_setup;

        public InstallerFactory(IHelpDatabaseSetup setup) {
            m_setup = setup;
        }

        @Override
        public ITask createInstaller(PdfHelp pdfHelp, ISDDUpdateRepository repository, ISDDUpdateProgressListener progressListener) {
            return new InstallPdfHelpFile(pdfHelp, m_setup.getHelpFilesLocation(), repository, progressListener);
        }

    }
}
