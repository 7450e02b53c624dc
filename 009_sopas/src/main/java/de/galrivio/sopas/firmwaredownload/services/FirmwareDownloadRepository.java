/*
 * Builds helpers for installed firmware download packages and turns one of them into a ready
 * download algorithm. For each package URL, createPackageEntityHelpers reads the package's entity
 * infos and wraps each in a PackageEntityHelper. All helpers from that URL share one class loader.
 * createFirmwareDownload looks up the helper by ident and rejects it when it is missing or bound
 * to a different communication server. It then loads the object registered under "MainClass" and
 * initializes it when it implements IFirmwareDownload. Each failure is logged and raised as a
 * FirmwareDownloadException with a localized message.
 */
package de.galrivio.sopas.firmwaredownload.services;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.resources.TXT;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.common.repository.RepositoryBase;
import de.galrivio.sopas.framework.common.repository.RepositoryUtil;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <code>FirmwareDownloadRepository</code> is the dynamic repository containing all installed firmwareDownload
 * packages.
 */
public final class FirmwareDownloadRepository extends RepositoryBase implements IFirmwareDownloadRepository {
    private static final Logger LOG = Logger.getLogger(FirmwareDownloadRepository.class.getName());

    /**
     * Name of the library entry whose object becomes the download algorithm; the error text points
     * the user to this entry in Package.xml.
     */
    public static final String SERVICENAME_GET_FIRMWARE_DOWNLOAD = "MainClass";

    public FirmwareDownloadRepository() {
        // Ties this repository to firmware download entities; getEntityType returns this type when
        // package infos are read.
        super(EntityType.FIRMWAREDOWNLOAD);
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.repository.RepositoryBase#createPackageEntityHelpers(java.net.URL)
     */
    @Override
    protected List<PackageEntityHelper> createPackageEntityHelpers(URL url) throws IOException,
            XmlPullParserException
    {
        // Only infos of this repository's entity type are read from the package at url; an empty
        // result yields an empty helper list.
        List<PackageEntityInfo> l_entityInfos = RepositoryUtil.readPackageEntityInfos(url,
                getEntityType());

        // ok, now we can initialize the default package loader from the librarypackage
        // in order to access the main class from the library package
        URLClassLoader l_packageClassLoader = new URLClassLoader(new URL[] { url });

        // create a PackageEntityHelper for each entity info found
        List<PackageEntityHelper> l_helpers = new ArrayList<>();
        // Each helper gets the single loader created above, so the library classes of one package
        // all come from the same loader.
        for (final Iterator<PackageEntityInfo> l_iterator = l_entityInfos.iterator(); l_iterator.hasNext();) {
            final PackageEntityInfo l_packageEntityInfo = l_iterator.next();
            final PackageEntityInfo l_info = (l_packageEntityInfo);
            final PackageEntityHelper l_helper = new PackageEntityHelper(l_info, l_packageClassLoader);
            l_helpers.add(l_helper);
        }
        return l_helpers;
    }

    /**
     * The checks run in order. A missing package is reported as not installed even when the
     * communication servers would also mismatch.
     */
    public Object createFirmwareDownload(Ident firmwareDownloadIdent, Ident commServerIdent)
            throws FirmwareDownloadException {

        final IPackageEntity l_fwHelper = getHelperByIdent(firmwareDownloadIdent);
        if (l_fwHelper == null) {
            LOG.log(Level.WARNING, "The required FirmwareDownload {0} is not installed.", firmwareDownloadIdent);
            throw new FirmwareDownloadException(Resources.getText(TXT.MSG_ERR_FIRMWAREDOWNLOAD_NOT_INSTALLED));
        }

        if (!isFirmwareDownloadSupported(l_fwHelper, commServerIdent)) {
            // The doubled apostrophe is needed because the logger formats parameters with
            // MessageFormat, where a single quote would open a quoted section and hide the {0} and
            // {1} placeholders.
            LOG.log(Level.WARNING, "The FirmwareDownload {0} doesn''t support the mapped CommunicationServer {1}.", new Object[] {
                    firmwareDownloadIdent, commServerIdent });
            throw new FirmwareDownloadException(Resources.getText(TXT.MSG_ERR_COMMSERVER_NOT_SUPPORTED));
        }

        // The cast expects the entity to be a PackageEntityHelper, which is the type
        // createPackageEntityHelpers builds.
        return createFirmwareDownload((PackageEntityHelper) l_fwHelper);
    }

    /**
     * Checks if the given FirmwareDownload supports the mapped CommServer.
     *
     * @param fwHelper
     *            The FirmwareDownload
     * @param mappedCommunicationServer
     *            The mapped CommunicationServer.
     * @return If the FirmwareDownload supports the given CommunicationServer return <code>true</code>, otherwise
     *         <code>false</code>.
     */
    private boolean isFirmwareDownloadSupported(final IPackageEntity fwHelper, final Ident mappedCommunicationServer)
    {
        // A package without a "CommunicationServer" extended info works with any server. A package
        // naming server A is rejected when the mapped server is B. So only a match or an absent
        // declaration passes.
        final Ident l_csRef = (Ident)fwHelper.getExtendedInfo("CommunicationServer");
        if (l_csRef != null && !l_csRef.equals(mappedCommunicationServer)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Create a FirmwareDownload from the given PackageEntityHelper for the DownloadAlgorithm
     * 
     * @param algoHelper the helper identifying the download algorithm
     * @return The according FirmwareDownload
     */
    private Object createFirmwareDownload(final PackageEntityHelper algoHelper) throws FirmwareDownloadException {
        final Object l_downloadAlgorithm = algoHelper.getLibraryObject(FirmwareDownloadRepository.SERVICENAME_GET_FIRMWARE_DOWNLOAD);

        if (l_downloadAlgorithm != null) {
            // An object that does not implement IFirmwareDownload is still returned, only without
            // initialize, and callers receive it as a plain Object.
            if (l_downloadAlgorithm instanceof IFirmwareDownload) {
                ((IFirmwareDownload) l_downloadAlgorithm).initialize(algoHelper);
            }
            return l_downloadAlgorithm;
        } else {
            // A null result from the library lookup is logged with the entry name and reported to
            // the user as not installed.
            String l_msg = "Could not get the download algorithm from the package. Please check the library entry for " + FirmwareDownloadRepository.SERVICENAME_GET_FIRMWARE_DOWNLOAD + " in Package.xml";
            LOG.log(Level.SEVERE, l_msg);
            throw new FirmwareDownloadException(Resources.getText(TXT.MSG_ERR_FIRMWAREDOWNLOAD_NOT_INSTALLED));
        }
    }
}
