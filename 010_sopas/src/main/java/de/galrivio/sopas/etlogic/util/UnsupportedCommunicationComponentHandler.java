/*
 * Narrows a selectable list of communication components to those usable at the current process
 * bitness. Bitness comes from an IBitnessRetriever that defaults to RuntimeInfo and can be swapped
 * through setBitnessRetriever.
 */
package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.HiperfaceComponent;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.sopaset.IBitnessRetriever;
import de.galrivio.sopas.sopaset.RuntimeInfo;

import java.util.List;
import java.util.stream.Collectors;

public class UnsupportedCommunicationComponentHandler {

    private IBitnessRetriever m_bitnessRetriever;

    public UnsupportedCommunicationComponentHandler() {
        m_bitnessRetriever = () -> RuntimeInfo.getBitness();
    }

    /**
     * On 64-bit, returns a new list without Hiperface, Talrevia and Talrevia TCP components. Any
     * other bitness returns the given list instance unchanged.
     */
    public MultiCheckSelectableList<CommunicationComponent> removeUnsupportedCommunicationComponents(MultiCheckSelectableList<CommunicationComponent> allCommunicationComponents) {
        // Bitness is read on every call, so a retriever set later applies to the next call.
        String l_bitness = m_bitnessRetriever.getBitness();

        // Only the exact string "64" triggers filtering.
        if (l_bitness.equals("64")) {
            // The filter keeps the remaining components in their original order before they are
            // wrapped in a new list.
            List<CommunicationComponent> supportedCommunicationComponents = allCommunicationComponents.stream().filter(c -> is64BitSupportedCommunication(c)).collect(Collectors.toList());
            return new MultiCheckSelectableList<>(supportedCommunicationComponents);
        }
        return allCommunicationComponents;
    }

    /**
     * The instanceof tests also exclude subclasses of the three component types. A null component
     * fails all three tests and is kept.
     */
    private boolean is64BitSupportedCommunication(CommunicationComponent c) {
        if (c instanceof HiperfaceComponent ||
                c instanceof TalreviaComponent ||
                c instanceof TalreviaTCPComponent) {
            return false;
        }
        return true;
    }

    /**
     * Replaces the bitness source, for example with a fixed "64" to exercise the filtering path.
     */
    public void setBitnessRetriever(IBitnessRetriever mockedBitnessRetriever) {
        m_bitnessRetriever = mockedBitnessRetriever;
    }
}
