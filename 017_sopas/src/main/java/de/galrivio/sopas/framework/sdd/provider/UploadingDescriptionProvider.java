/*
 * Resolves the description of a connected device, preferring what is already installed in the
 * database. On a perfect match, the matched ident goes into the inherited field and the parent's
 * cache and database lookup does the rest. Otherwise the description is read from the device into
 * memory and installed into the database along with device images, and matching is repeated, now
 * also accepting a compatibility match. Failures to refresh the device tree mapping or to install
 * images are only logged, while database errors and a final lack of any match end in an
 * IOException.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

/**
 * {@linkplain DatabaseDescriptionProvider} that searches for a device in a database described by an {@linkplain Ident}.
 * If the device is not found in the database, the device description is read from the connected device.
 *
 */
public final class UploadingDescriptionProvider extends DatabaseDescriptionProvider
{
    /**
     * Adapts the step-based progress of image installation to the caller's ProgressListener. Only
     * finished steps are forwarded, as current step and total. Download progress and messages are
     * dropped, and isCancelled always reports false.
     */
    private static class ProgressWrapper implements ISDDUpdateProgressListener
    {

        private int                     m_totalProgressCount;
        private int                     m_currentProgress;
        private final ProgressListener  m_progressListener;

        public ProgressWrapper(final ProgressListener progressListener)
        {
            m_progressListener = progressListener;
            m_totalProgressCount = 0;
            m_currentProgress = 0;
        }

        @Override
        public void currentDownloadProgress(final long allReadBytes, final long contentLength)
        {

        }

        @Override
        public void progress(final String message)
        {

        }

        @Override
        public void setProgressCountTo(final int progressStepCount)
        {
            m_totalProgressCount = progressStepCount;
        }

        /**
         * After setProgressCountTo(3), three calls report 1 of 3, 2 of 3 and 3 of 3. If no total
         * was set, the total stays 0.
         */
        @Override
        public void stepFinished()
        {
            m_currentProgress++;
            m_progressListener.progress(m_currentProgress, m_totalProgressCount);

        }

        @Override
        public boolean isCancelled()
        {
            return false;
        }

    }

    private static final String                 UPLOADED_SUFFIX = "_uploaded"; //$NON-NLS-1$
    private static final String                 SEPARATOR       = "_";         //$NON-NLS-1$
    private static final Logger                 LOGGER          = Logger.getLogger(UploadingDescriptionProvider.class.getName());

    private final IDeviceMatcher                m_matcher;
    private final ProgressListener              m_progressListener;
    private final ISDDUpdate                    m_sddUpdate;
    private final CancelCallback                m_cancelCallback;

    public UploadingDescriptionProvider(final DescriptionCache cache, final IDeviceDatabase db, final ISDDUpdate sddUpdate, final IDeviceMatcher matcher, final ProgressListener progressListener, final CancelCallback cancelCallback)
    {
        // No ident is known at construction. getDescription sets it from a match before delegating
        // to the parent, which reads it.
        super(cache, db, null);
        m_sddUpdate = sddUpdate;
        m_matcher = matcher;
        m_progressListener = progressListener;
        m_cancelCallback = cancelCallback;
    }

    @Override
    public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader) throws IOException
    {
        DeviceMatcher.Match l_match = match(deviceInfo);

        // Only a perfect match avoids reading from the device on the first attempt.
        if ((l_match != null) && (l_match.getType() == DeviceMatcher.MatchType.PERFECT_MATCH))
        {
            // Must be set before the parent call, which uses it as the cache and database key.
            m_ident = l_match.getIdent();
            return super.getDescription(deviceInfo, sddReader);
        }

        final ByteArrayOutputStream l_baos = new ByteArrayOutputStream();
        // The whole description is buffered in memory so that the database installation below can
        // read it back as a stream.
        sddReader.readSDD(l_baos, m_progressListener, m_cancelCallback);

        final ByteArrayInputStream l_bais = new ByteArrayInputStream(l_baos.toByteArray());
        final IDeviceIdent l_deviceIdent = deviceInfo.getDeviceIdent();
        // For a device named Dev with version 2.1, this gives Dev_2.1_uploaded.
        final String l_fileNamePrefix = l_deviceIdent.getName() + SEPARATOR + l_deviceIdent.getVersion() + UPLOADED_SUFFIX;

        try
        {
            // Runs before installation. A failure here is logged and installation continues.
            updateDeviceTreeMapping();

            final List<Ident> l_installedDevices = m_database.installDevice(l_bais, l_fileNamePrefix);
            // Images are installed for every ident the package added. Image failures are logged
            // and do not stop the lookup.
            installImagesFor(l_installedDevices);

            // now the sdd was installed from the device, it should be there
            l_match = match(deviceInfo);
            // The repeat match also accepts COMPATIBILITY_MATCH, so the description of a
            // compatible device just installed can be used.
            if ((l_match != null) &&
                ((l_match.getType() == DeviceMatcher.MatchType.PERFECT_MATCH) || (l_match.getType() == DeviceMatcher.MatchType.COMPATIBILITY_MATCH)))
            {
                m_ident = l_match.getIdent();
                return super.getDescription(deviceInfo, sddReader);
            }
        }
        catch (final SQLException e)
        {
            // Database errors from installation reach the caller as an IOException, the only
            // checked exception this method declares.
            throw new IOException(e);
        }

        throw new IOException("Device description not available");
    }

    private void updateDeviceTreeMapping()
    {
        try
        {
            m_sddUpdate.updateDeviceTreeMapping();
        }
        catch (JAXBException | IOException | RepositoryNotFoundException e)
        {
            LOGGER.log(Level.WARNING,"Can not update device tree mapping.",e);
        }
    }

    private void installImagesFor(final List<Ident> installedDevices)
    {
        try
        {
            m_sddUpdate.installImages(installedDevices,new ProgressWrapper(m_progressListener));
        }
        catch (RepositoryNotFoundException | IOException e)
        {
            // wrong images are no fatal error
            LOGGER.log(Level.WARNING,"Can not install device image.",e);
        }
    }

    /**
     * Matches on name, version, serial number and upload support, passing null as the third
     * argument. Returns the first match, or null when the matcher finds none.
     */
    private DeviceMatcher.Match match(final IDeviceInfo deviceInfo)
    {
        final List<DeviceMatcher.Match> l_matches = m_matcher.match(deviceInfo.getDeviceIdent().getName(), deviceInfo.getDeviceIdent().getVersion(), null,
                deviceInfo.getSerialNumber(),
                deviceInfo.hasSDDUploadSupport());

        if (l_matches.isEmpty())
        {
            return null;
        }

        return l_matches.get(0);
    }

}
