/*
 * Compares online devices against the modules installed in a device database and returns only
 * those online devices that are newer than an installed counterpart. Installed modules are first
 * wrapped as update devices. Then, for each online device, a counterpart is looked up either by
 * name and major semantic version or by exact ident equality. The two devices are then compared by
 * semantic version, or by build info when either side lacks one. An online device with no
 * installed counterpart is skipped, so new installs never appear in the result.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.BuildInfoComparator;
import de.galrivio.sopas.framework.sdd.database.DeviceModule;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.packagexml.Version;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.SDDHelp;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateETBuildInfo;

import java.util.Collections;
import java.util.List;

/**
 * Extractor which is extracting the available (possible abailable device to install)
 * and returns all device which contain aged software
 */
public class UpdateDeviceExtractor implements IDeviceExtractor {

    private final SDDUpdateDeviceList m_onlineDevices;

    public UpdateDeviceExtractor( SDDUpdateDeviceList onlineDevices ) {
        m_onlineDevices = onlineDevices;
    }

    @Override
    public SDDUpdateDeviceList from( IDeviceDatabase deviceDatabase ) {
        // Both a null online list and a null database produce an empty list, so callers never
        // receive null.
        if( m_onlineDevices == null )
            return new SDDUpdateDeviceList();

        if( deviceDatabase == null )
            return new SDDUpdateDeviceList();

        List<DeviceModule> l_offlineModules = deviceDatabase.getDevices();

        // Only source and ident are carried over from each module; the build, help and image
        // fields are placeholders and are not used by the comparison.
        SDDUpdateDeviceList l_offlineDevices = convertModulesToDevices( l_offlineModules );

        return extractDevicesToDownload( l_offlineDevices );
    }

    private SDDUpdateDeviceList extractDevicesToDownload( SDDUpdateDeviceList offlineDevices ) {
        SDDUpdateDeviceList l_newerDevices = new SDDUpdateDeviceList();

        for( ISDDUpdateDevice l_onlineDevice : m_onlineDevices ) {

            ISDDUpdateDevice l_offlineDevice = null;
            // The lookup strategy is chosen by the online device alone. The installed counterpart
            // may still lack a semantic version when the exact-match lookup is used, which is why
            // isNewer checks both sides.
            if( l_onlineDevice.getIdent().hasSemanticVersion() ) {
                l_offlineDevice = findSemantically( offlineDevices, l_onlineDevice );
            }
            else {
                l_offlineDevice = find( offlineDevices, l_onlineDevice );
            }

            if( l_offlineDevice == null )
                continue;

            if( isNewer( l_onlineDevice, l_offlineDevice ) ) {
                l_newerDevices.add( l_onlineDevice );
            }
        }
        return l_newerDevices;
    }


    /**
     * For example, online 2.1.0 against installed 2.0.3 is newer through gt. When either ident has
     * no semantic version, BuildInfoComparator decides instead, and only a strictly positive
     * result counts.
     */
    private boolean isNewer( ISDDUpdateDevice onlineDevice, ISDDUpdateDevice offlineDevice ) {
        // compare if both devices are semantically versioned
        if( onlineDevice.getIdent().hasSemanticVersion() &&
            offlineDevice.getIdent().hasSemanticVersion() ) {
            return onlineDevice.getIdent().getSematicVersion().gt( offlineDevice.getIdent().getSematicVersion() );
        }

        // fallback to build info
        Ident l_onlineIdent = onlineDevice.getIdent();
        Ident l_offlineIdent = offlineDevice.getIdent();

        BuildInfo l_onlineBuildInfo = l_onlineIdent.getBuildInfo();
        BuildInfo l_offlineBuildInfo = l_offlineIdent.getBuildInfo();

        BuildInfoComparator l_comparator = new BuildInfoComparator();

        int l_result = l_comparator.compare( l_onlineBuildInfo, l_offlineBuildInfo );

        if( l_result > 0 )
            return true;
        else
            return false;
    }


    /**
     * Matching relies entirely on Ident.equals, and the first equal entry in list order wins.
     */
    private ISDDUpdateDevice find( SDDUpdateDeviceList offlineDevicess, ISDDUpdateDevice device ) {
        for( ISDDUpdateDevice l_offlineDevice : offlineDevicess ) {
            Ident l_offlineIdent = l_offlineDevice.getIdent();
            Ident l_ident = device.getIdent();

            if( l_offlineIdent.equals( l_ident ) )
                return l_offlineDevice;
        }
        return null;
    }

    /**
     * Example: with installed versions 1.9.0, 2.0.5 and 2.1.0 and an online version of 2.3.0, the
     * major-version filter drops 1.9.0. The descending sort then puts 2.1.0 first, so 2.1.0 is
     * returned. An online 3.0.0 with only 2.x installed finds no counterpart and is not offered as
     * an update.
     */
    private ISDDUpdateDevice findSemantically( SDDUpdateDeviceList offlineDevicess, ISDDUpdateDevice device ) {
        return offlineDevicess.stream()
                // Searches only for matching name
                .filter( offlineDevice -> offlineDevice.getIdent().getName().equals( device.getIdent().getName() ) &&
                                          offlineDevice.getIdent().hasSemanticVersion() )

                .filter( offlineDevice -> offlineDevice.getIdent().getSematicVersion().getMajorVersion() == device.getIdent().getSematicVersion().getMajorVersion() )

                // so we have the newest version
                .sorted( (device1, device2) -> device2.getIdent().getSematicVersion().compareTo( device1.getIdent().getSematicVersion() ) )

                .findFirst()

                .orElse( null );

    }

    /**
     * A null module list yields an empty list, which makes every online device unmatched.
     */
    private SDDUpdateDeviceList convertModulesToDevices( List<DeviceModule> devices ) {
        SDDUpdateDeviceList l_updateList = new SDDUpdateDeviceList();

        if( devices == null )
            return l_updateList;

        for( DeviceModule l_deviceModule : devices ) {
            ISDDUpdateDevice l_updateDevice = createUpdateDeviceFrom( l_deviceModule );
            l_updateList.add( l_updateDevice );
        }
        return l_updateList;
    }

    /**
     * Build time and number are empty, the build version is Version.unknown(), and help and images
     * are empty, because only the ident is compared later.
     */
    private ISDDUpdateDevice createUpdateDeviceFrom( DeviceModule deviceModule ) {
        String l_source = deviceModule.getFileLocation();
        Ident l_ident = deviceModule.getIdent();

        String l_buildTime = "";
        String l_buildNumber = "";
        Version l_buildVersion = Version.unknown();

        SDDUpdateETBuildInfo l_etBuildInfo = new SDDUpdateETBuildInfo( l_buildTime, l_buildNumber, l_buildVersion );

        SDDHelp l_help = new SDDHelp();

        return new SDDUpdateDevice( l_source, l_ident, l_etBuildInfo, l_help, Collections.emptyList() );
    }
}
