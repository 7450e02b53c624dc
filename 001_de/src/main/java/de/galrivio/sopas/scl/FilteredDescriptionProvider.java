/*
 * Supplies a stub device description whose only non-empty answers are the variable and file name
 * lists taken from the arrays given to the constructor. getDescription ignores both the device
 * info and the reader. Each call returns a new anonymous description, but all of them fill and
 * return the same two name sets held by the provider. Every lookup, and the method, event and
 * condition lists, return null.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * The Filtered Description retrieves a FilteredDescription which 
 * limits the file and variables. If a filter is null, no files or
 * variables respectively are listed by the description.
 *
 */

public class FilteredDescriptionProvider extends DescriptionProvider {

    String[] m_filterVariableNames = null;

    String[] m_filterFileNames = null;

    /**
     * One set per provider, shared by every description it returns. Repeated list calls add the
     * same names again, which the set collapses, so the contents stay the same.
     */
    final HashSet<String> m_variableNames = new HashSet<String>();

    final HashSet<String> m_fileNames = new HashSet<String>();

    public FilteredDescriptionProvider(String[] variableNamesFilter, String[] fileNamesFilter) {
        m_filterVariableNames = variableNamesFilter;
        m_filterFileNames = fileNamesFilter;

    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader isddReader) throws IOException {

        IDeviceDescription l_devDescr = new IDeviceDescription() {

            public Collection<String> listVariables() {
                if (m_filterVariableNames == null) {
                    return Collections.emptyList();
                }
                // A name that appears twice in the array is stored once, so the returned size can
                // be smaller than the array length.
                for (String name : m_filterVariableNames) {
                    m_variableNames.add(name);
                }

                // The live set is returned, not a copy, so a caller holding it sees what later
                // calls add.
                return m_variableNames;
            }

            public Collection<String> listMethods() {
                // Returns null rather than an empty list, unlike the variable and file lists, so a
                // caller that iterates the result must check for null first.
                return null;
            }

            public Collection<String> listFiles() {

                if (m_filterFileNames == null) {
                    return Collections.emptyList();
                }

                for (String name : m_filterFileNames) {
                    m_fileNames.add(name);
                }

                return m_fileNames;
            }

            public Collection<String> listEvents() {
                return null;
            }

            public Collection<String> listConditions() {
                return null;
            }

            public IVariantFilter getVariantFilter() {
                return null;
            }

            // Gives null even for names that listVariables reports.
            public IVariableType getVariable(String arg0) {
                return null;
            }

            public IUserLevelDefinition getUserLevelDefinition() {
                return null;
            }

            public IMethodInType getMethod(String arg0) {
                return null;
            }

            public IFileType getFile(String arg0) {
                return null;
            }

            public IEventOutType getEvent(String arg0) {
                return null;
            }

            public IDeviceIdent getDeviceIdent() {
                return null;
            }

            public ConditionDescription getCondition(String arg0) {
                return null;
            }
        };
        return l_devDescr;
    }

}
