/*
 * Installs a chosen set of devices from an online repository together with their help files, help
 * content and images. from must run before into, because into reads the repository that from
 * stores. into collects SDD sources, help file paths with help idents, and image files in separate
 * passes, then sums them into the step count for the listener. It then installs SDDs, downloads
 * help files, installs help and installs images, in that order. SDD and help-file downloads each
 * run through RetryMethodWrapper with up to three attempts.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.framework.sdd.update.repository.DeviceImageRepository;
import de.galrivio.sopas.framework.sdd.update.repository.HelpFile;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.ImageFile;
import de.galrivio.sopas.framework.sdd.update.repository.SDDHelp;
import de.galrivio.sopas.framework.sdd.update.repository.SortedList;
import de.galrivio.sopas.framework.sdd.update.repository.UniqueSDDCollection;
import de.galrivio.sopas.framework.sdd.update.repository.UniqueSortedHelpList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Installer implements IInstaller
{
    /**
     * Attempts per task given to maximal; after the last failure RetryMethodWrapper rethrows that
     * attempt's exception.
     */
    private static final int THREE_TIMES = 3;

    private final List<Ident> m_toInstall;

    /**
     * Not final; it stays null until from is called.
     */
    private ISDDUpdateRepository m_onlineRepository;
    private final ISDDUpdateProgressListener m_progressListener;
    private final File m_helpFolder;
    
    public Installer(List<Ident> toInstall, File helpFolder, ISDDUpdateProgressListener progressListener)
    {
        m_toInstall = toInstall;
        m_helpFolder = helpFolder;
        m_progressListener = progressListener;
    }

    @Override
    public void into(IDeviceDatabase toDeviceDatabase, IHelpDatabase helpDatabase, DeviceImageRepository<?> deviceImageRepository) throws Exception
    {
        SortedList<HelpFile> l_helpFilePaths = new UniqueSortedHelpList();
        UniqueSDDCollection l_uniqueSddUrls = new UniqueSDDCollection();
        List<Ident> l_helpFileIdents = new ArrayList<>();
        
        //SDD collection
        for (Ident l_deviceIdent : m_toInstall)
        {
            // Cancellation ends into at once, before any step count is set or anything is
            // installed.
            if (m_progressListener.isCancelled()) { return; }
            
            ISDDUpdateDevice l_device = m_onlineRepository.getCompatibleDevices().get(l_deviceIdent);
            // Requested idents without a compatible online device are skipped silently.
            if (l_device == null) { continue; }
            String l_source = l_device.getSource();
            l_uniqueSddUrls.add(l_deviceIdent, l_source);
        }
        
        //Helpfile collection
        for (Ident l_device : l_uniqueSddUrls.getStoredIdents())
        {
            if (m_progressListener.isCancelled()) { return; }

            SDDHelp l_help = m_onlineRepository.get(l_device).getHelp();
            
            l_helpFilePaths.addAllSorted(l_help.getPaths());
            
            
            // Only idents whose preferred help reports AVAILABLE_FOR_INSTALL are later passed to
            // installHelp.
            if (helpDatabase.isPreferredHelpAvailable(l_device) == IHelpDatabase.CheckResult.AVAILABLE_FOR_INSTALL)
            {
                l_helpFileIdents.add(l_device);
            }
        }
        
        //Image collection
        TreeSet<ImageFile> l_uniqueImageFiles = new TreeSet<>();
        
        // The TreeSet relies on ImageFile's natural ordering, so image files that compare equal
        // across devices collapse into one entry.
        for (Ident l_ident : l_uniqueSddUrls.getStoredIdents())
        {
            l_uniqueImageFiles.addAll(m_onlineRepository.get(l_ident).getImageFiles());
        }
        
        // Each collected item counts as one step; for example, 2 SDDs, 3 help files, 1 help ident
        // and 4 images give 10 steps.
        int l_progressStepCount = l_uniqueSddUrls.getSize() +
                                  l_helpFilePaths.getSize() +
                                  l_helpFileIdents.size() +
                                  l_uniqueImageFiles.size();
        m_progressListener.setProgressCountTo(l_progressStepCount);
        
        // If cancellation stops the SDD loop, into still goes on to the later calls, which receive
        // the same listener.
        install(l_uniqueSddUrls, toDeviceDatabase);
        downloadHelpFiles(l_helpFilePaths);
        helpDatabase.installHelp(l_helpFileIdents, m_onlineRepository, m_progressListener);
        deviceImageRepository.install(l_uniqueImageFiles, m_onlineRepository, m_progressListener);
    }

    /**
     * Stops at the first cancellation; an exception left after three failed attempts propagates
     * and aborts the rest of into.
     */
    private void install(UniqueSDDCollection uniqueSddUrls, IDeviceDatabase deviceDatabase) throws Exception
    {
        for (Ident l_device : uniqueSddUrls.getStoredIdents())
        {
            if (m_progressListener.isCancelled()) { return; }

            install(l_device, deviceDatabase);
        }
    }
    
    private void downloadHelpFiles(SortedList<HelpFile> helpFilePaths) throws Exception
    {
        File l_intoAllUsersHelpFolder = m_helpFolder;
        
        for (HelpFile l_helpFile : helpFilePaths)
        {
            if (m_progressListener.isCancelled()) { return; }

            download(l_helpFile, l_intoAllUsersHelpFolder);
        }
    }
    
    /**
     * A new task is built for each file, so each retry sequence starts fresh.
     */
    private void download(HelpFile helpFile, File folder) throws MaintenanceModeIsActiveException, Exception
    {
        ITask l_download = new DownloadHelpFileTask(m_onlineRepository, helpFile, folder, m_progressListener);
        RetryMethodWrapper.execute(l_download).maximal(THREE_TIMES);
    }

    @Override
    public IInstaller from(ISDDUpdateRepository repository)
    {
        m_onlineRepository = repository;
        // Returning this allows chained calls such as from(repository).into(...).
        return this;
    }

    /**
     * One InstallSDD per ident, retried up to THREE_TIMES.
     */
    private void install(Ident device, IDeviceDatabase deviceDatabase) throws Exception
    {
        InstallSDD l_install = new InstallSDD(m_onlineRepository, device, deviceDatabase, m_progressListener);
        RetryMethodWrapper.execute(l_install).maximal(THREE_TIMES);
    }

}
