package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.sopaset.IBitnessRetriever;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HiperfaceScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This class will detect unsupported scan settings.
 */
public class UnsupportedScanSettingsHandler
{
    private IBitnessRetriever m_bitnessRetriever = RuntimeInfo::getBitness;

    //==================================================================================================================
    // PUBLIC INTERFACE
    //==================================================================================================================

    /**
     * This will remove unsupported scan settings from the given list of scan settings.
     *
     * @param settings Scan settings
     * @return New scan settings with filtered unsupported settings.
     */
    public List<ScanSettings> removeUnsupportedScanSettings( List<ScanSettings> settings )
    {
        // Null or empty input is returned as the same reference without querying the bitness.
        if( settings == null || settings.isEmpty() )
        {
            return settings;
        }

        String l_bitness = m_bitnessRetriever.getBitness();

        // Only "64" filters; other bitness values return the caller's list unchanged.
        if( l_bitness.equals( "64" ) )
        {
            return remove64BitUnsupportedScanSettings( settings );
        }

        return settings;
    }

    private List<ScanSettings> remove64BitUnsupportedScanSettings( List<ScanSettings> settings  )
    {
        // Builds a new list and leaves the input untouched, unlike the connection-settings filter.
        return settings.stream().filter( s -> checkIfUsing64BitSupportedScanSettings( s ) ).collect( Collectors.toList() );
    }

    /**
     * True keeps the entry; Hiperface, Talrevia and TalreviaTCP scan settings and their subclasses
     * are dropped, everything else is kept.
     */
    private boolean checkIfUsing64BitSupportedScanSettings( ScanSettings s )
    {
        boolean l_result = true;

        if( s instanceof HiperfaceScanSettings )
        {
            l_result = false;
        }
        else if( s instanceof TalreviaScanSettings )
        {
            l_result = false;
        }
        else if( s instanceof TalreviaTCPScanSettings )
        {
            l_result = false;
        }

        return l_result;
    }

    public void setBitnessRetriever( IBitnessRetriever retriever )
    {
        m_bitnessRetriever = retriever;
    }

}
