/*
 * Turns a legacy device description into tree entries by adding every listed variable name under a
 * fixed "Unknown Block"/"Unknown Group" pair. A few standard names are also added a second time
 * under S_Standard/V100. No search notes are attached.
 */
package de.galrivio.sopas.etlogic.compare.tree.parser;

import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.provider.LegacyDeviceDescription;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Parser used to create the tree structure from SDDs inside legacy devices
 */
public class LegacyDescriptionParser implements IDeviceCompareDescriptionParser {

    /** Standard variables in SDD, that are added under S_Standard/V100 */
    private Set<String> m_standardItems;

    /**
     * Constructor
     */
    public LegacyDescriptionParser() {
        // The set is filled once per instance and then used up by parse.
        m_standardItems = new HashSet<>();
        // standard items (added under S_Standard/V100)
        m_standardItems.add("DeviceIdent");
        m_standardItems.add("SOPASVersion");
        m_standardItems.add("LocationName");
        m_standardItems.add("SerialNumber");
        m_standardItems.add("FirmwareVersion");
        m_standardItems.add("SopasInfo");
    }

    @Override
    public void parse(Long deviceId, ICoreDevice coreDevice, ITreeNode root) {
        LegacyDeviceDescription l_description = (LegacyDeviceDescription) coreDevice.getDescription();
        for (String l_variable : l_description.listVariables()) {
            // Set.remove returns true only the first time a name is seen, so a standard name goes
            // under S_Standard/V100 at most once per parser instance, even if listVariables
            // repeats it or the same parser parses a second device.
            if (m_standardItems.remove(l_variable)) {
                root.addVariable(deviceId, coreDevice, "S_Standard", "V100", l_variable, Collections.emptySet());
            }
            // Runs for every name, standard or not, so a standard name ends up in both places.
            root.addVariable(deviceId, coreDevice, "Unknown Block", "Unknown Group", l_variable, Collections.emptySet());
        }
    }

}
