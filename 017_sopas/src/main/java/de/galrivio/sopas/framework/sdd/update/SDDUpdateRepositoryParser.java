/*
 * Downloads the repository XML from the given URL and unmarshals it with JAXB into an
 * OnlineRepository, reporting read progress through a ProgressInputStream. It then converts that
 * model into an SDDUpdateRepository. parseFrom is the only public entry point. It hands the
 * unmarshalled model to parseRepositoryFrom, which builds the sorted device list and passes the
 * tree, image and help mappings through unchanged. Each online device is turned into an
 * SDDUpdateDevice by the per-device helpers in one fixed sequence: source, ident with build info,
 * ET build info, help files and image files.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.packagexml.Version;
import de.galrivio.sopas.framework.sdd.update.repository.HelpFile;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.ImageFile;
import de.galrivio.sopas.framework.sdd.update.repository.SDDHelp;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateETBuildInfo;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.CompiledAgainst;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceHelpMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceImageMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceTreeMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.File;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.Help;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.OnlineDevice;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.OnlineRepository;
import de.galrivio.sopas.udd.jaxb.sddpackage.BuildInfoType;
import de.galrivio.sopas.udd.jaxb.sddpackage.DeviceIdentType;
import de.galrivio.sopas.udd.jaxb.sddpackage.InfoType;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * This class is parsing the update repository upload and returns
 * an object model of the repository with downloadable SDD files
 */
public class SDDUpdateRepositoryParser implements ISDDUpdateRepositoryParser {

    /**
     * Supplied by the caller and passed unchanged into the resulting repository; the parser itself
     * does not filter devices by it.
     */
    private final String m_buildInfoVersion;

    public SDDUpdateRepositoryParser( String buildInfoVersion ) {
        m_buildInfoVersion = buildInfoVersion;
    }

    @Override
    public ISDDUpdateRepository parseFrom( URL atLocation, ISDDUpdateProgressListener progressListener ) throws RepositoryNotFoundException, IOException {

        // The content length is read over a separate connection before the data stream is opened,
        // and is -1 when the server sends no length. This call is outside the try block, so an
        // IOException here reaches the caller as IOException rather than
        // RepositoryNotFoundException.
        long l_contentLength = atLocation.openConnection().getContentLengthLong();

        // Try-with-resources closes the progress stream on success and on failure. The catch also
        // covers exceptions thrown while opening the stream, not only those thrown by the body.
        try (ProgressInputStream l_inputStream = new ProgressInputStream( atLocation.openStream(), l_contentLength, progressListener )) {
            // A new JAXBContext is built on every call, so repeated fetches pay the context setup
            // cost each time.
            Unmarshaller l_unmarshaller = JAXBContext.newInstance( OnlineRepository.class ).createUnmarshaller();

            OnlineRepository l_onlineRepository = ( OnlineRepository ) l_unmarshaller.unmarshal( l_inputStream );

            return parseRepositoryFrom( l_onlineRepository, atLocation );
        }
        catch( Exception exception ) {
            // Every failure inside the try is wrapped as RepositoryNotFoundException with the
            // original exception as its cause. This includes network errors, malformed XML and
            // conversion errors such as a bad help file size.
            throw new RepositoryNotFoundException( exception );
        }
    }

    /**
     * Returns a fresh list each time, so callers may add to it without affecting other results.
     */
    private SDDUpdateDeviceList createEmptyDeviceList() {
        return new SDDUpdateDeviceList();
    }

    /**
     * Only the device list is converted; the three mapping objects from the XML are stored as they
     * are, together with the source URL.
     */
    private ISDDUpdateRepository parseRepositoryFrom( OnlineRepository onlineRepository, URL location ) {
        SDDUpdateDeviceList l_onlineDevices = createDeviceList( onlineRepository );

        DeviceTreeMapping l_deviceTreeMapping = onlineRepository.getDeviceTreeMapping();
        DeviceImageMapping l_deviceImageMapping = onlineRepository.getDeviceImageMapping();
        DeviceHelpMapping l_deviceHelpMapping = onlineRepository.getDeviceHelpMapping();

        return new SDDUpdateRepository( l_onlineDevices, location, m_buildInfoVersion, l_deviceTreeMapping, l_deviceImageMapping, l_deviceHelpMapping );
    }

    /**
     * A null repository or an absent device element yields an empty list instead of null, so
     * callers can always iterate the result.
     */
    private SDDUpdateDeviceList createDeviceList( OnlineRepository onlineRepository ) {
        if( onlineRepository == null ||
            onlineRepository.getOnlineDevices() == null )
            return createEmptyDeviceList();

        SDDUpdateDeviceList l_onlineDevices = createEmptyDeviceList();

        for( OnlineDevice l_onlineDevice : onlineRepository.getOnlineDevices() ) {
            ISDDUpdateDevice l_parsedDevice = parseOnlineDeviceFrom( l_onlineDevice );

            // addSorted is used rather than add, so the final order follows SDDUpdateDeviceList's
            // sorting rule and not the order of the XML.
            l_onlineDevices.addSorted( l_parsedDevice );
        }

        return l_onlineDevices;
    }

    /**
     * The source path is read first because parseIdentOf needs it to decide whether the device is
     * a system description.
     */
    private ISDDUpdateDevice parseOnlineDeviceFrom( OnlineDevice onlineDevice ) {
        String l_src = onlineDevice.getSrc();
        Ident l_ident = parseIdentOf( onlineDevice, l_src );
        SDDUpdateETBuildInfo l_etBuildInfo = parseETBuildInfo( onlineDevice );
        SDDHelp l_help = parseHelp( onlineDevice );
        ArrayList<ImageFile> l_parseImages = parseImages( onlineDevice );

        return new SDDUpdateDevice( l_src, l_ident, l_etBuildInfo, l_help, l_parseImages );
    }

    /**
     * Only each image's src is kept; no size is read for images, unlike help files. A device with
     * an empty image list gets an empty ArrayList.
     */
    private ArrayList<ImageFile> parseImages( OnlineDevice onlineDevice ) {
        List<File> l_onlineImages = onlineDevice.getImage();

        ArrayList<ImageFile> l_imageFiles = new ArrayList<ImageFile>();

        for( File l_image : l_onlineImages ) {
            l_imageFiles.add( new ImageFile( l_image.getSrc() ) );
        }
        return l_imageFiles;
    }

    /**
     * A missing help element or missing file list yields an empty SDDHelp rather than null.
     */
    private SDDHelp parseHelp( OnlineDevice onlineDevice ) {
        Help l_onlineHelp = onlineDevice.getHelp();
        if( l_onlineHelp == null ||
            l_onlineHelp.getFiles() == null )
            return new SDDHelp();

        SDDHelp l_help = new SDDHelp();

        for( File l_file : l_onlineHelp.getFiles() ) {
            String l_src = l_file.getSrc();
            String l_size = l_file.getSize();
            // The size attribute must be a decimal long, for example "2048" becomes 2048L. A
            // missing or non-numeric value throws NumberFormatException, which parseFrom rethrows
            // as RepositoryNotFoundException.
            long l_parsedSize = Long.parseLong( l_size );
            l_help.add( new HelpFile( l_src, l_parsedSize ) );
        }

        return l_help;
    }

    /**
     * The three compiled-against strings are copied as they are, except the build version, which
     * is turned into a Version object through Version.createVersion.
     */
    private SDDUpdateETBuildInfo parseETBuildInfo( OnlineDevice onlineDevice ) {
        CompiledAgainst l_compiledAgainst = onlineDevice.getEtBuildInfo().getCompiledAgainst();

        String l_buildTime = l_compiledAgainst.getBuildTime();
        String l_buildNumber = l_compiledAgainst.getBuildNumber();
        String l_buildVersion = l_compiledAgainst.getBuildVersion();

        return new SDDUpdateETBuildInfo( l_buildTime, l_buildNumber, Version.createVersion( l_buildVersion ) );
    }

    private Ident parseIdentOf( OnlineDevice onlineDevice, String src ) {
        InfoType l_deviceInfo = onlineDevice.getIdent().getDeviceInfo();

        BuildInfo l_buildInfo = createBuildInfoOf( onlineDevice.getIdent() );
        // The system flag comes only from the source suffix, and the check is case-sensitive. For
        // example, "dev/a.ssd" gives true, while "dev/a.sdd" and "dev/a.SSD" give false.
        boolean l_isSystem = src.endsWith( ".ssd" );

        // Online idents are always created with the last two flags set to false.
        return new Ident( l_deviceInfo.getName(), l_deviceInfo.getVersion(), l_buildInfo, l_isSystem, false, false );
    }

    /**
     * The four build fields of the package ident are copied into a database BuildInfo without
     * conversion.
     */
    private BuildInfo createBuildInfoOf( DeviceIdentType ident ) {
        BuildInfoType l_buildInfo = ident.getBuildInfo();
        String l_time = l_buildInfo.getBuildTime();
        String l_number = l_buildInfo.getBuildNumber();
        String l_version = l_buildInfo.getBuildVersion();
        String l_genVersion = l_buildInfo.getGenVersion();

        return new BuildInfo( l_time, l_number, l_version, l_genVersion );
    }
}
