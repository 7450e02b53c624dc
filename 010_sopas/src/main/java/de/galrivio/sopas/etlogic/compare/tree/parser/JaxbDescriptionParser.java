package de.galrivio.sopas.etlogic.compare.tree.parser;

import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.udd.jaxb.adapter.et.IJaxbDeviceDescription;
import de.galrivio.sopas.udd.jaxb.cid.TArray;
import de.galrivio.sopas.udd.jaxb.cid.TArrayTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBasicType;
import de.galrivio.sopas.udd.jaxb.cid.TBasicTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBlock;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TGroup;
import de.galrivio.sopas.udd.jaxb.cid.TStruct;
import de.galrivio.sopas.udd.jaxb.cid.TStructTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Parser used to create the tree structure from CIDs inside modern devices
 */
public class JaxbDescriptionParser implements IDeviceCompareDescriptionParser {

    /**
     * Constructor
     */
    public JaxbDescriptionParser() {

    }

    @Override
    public void parse(Long deviceId, ICoreDevice coreDevice, ITreeNode root) {
        // This cast requires the device description to be a JAXB description; any other
        // description type throws ClassCastException.
        IJaxbDeviceDescription l_description = (IJaxbDeviceDescription) coreDevice.getDescription();

        TCID l_cid = l_description.getJaxbDevice().getIFD().getCID();
        for (TBlock l_block : l_cid.getBlock()) {
            for (TGroup l_group : l_block.getGroup()) {
                // Only TVariable elements are handled. Events and methods in the same group are
                // skipped.
                for (Object l_element : l_group.getVariableOrEventOutOrMethodIn()) {
                    // process all top level variables accepted by the variant filter
                    if (l_element instanceof TVariable) {
                        // Variables rejected by the device's variant filter get no tree entry at
                        // all.
                        if (coreDevice.getDescription().getVariantFilter().accept(((TVariable) l_element).getVariantsMap())) {
                            // Each accepted top-level variable becomes one entry, addressed by
                            // block name, group name and variable name.
                            root.addVariable(deviceId, coreDevice, l_block.getName(), l_group.getName(), ((TVariable) l_element).getName(),
                                    createSearchNotes(((TVariable) l_element)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a set of search hints for the tree structure
     * Creation per grouping (top level node)
     * 
     * @param variable
     *            Node to create notes for
     * @return Set of search hints
     */
    private Set<String> createSearchNotes(TVariable variable) {
        // Only struct variables get search notes. Any other variable gets the immutable empty set,
        // so callers must not add to it.
        if (variable.getStruct() != null) {
            Set<String> l_searchNotes = new HashSet<>();
            // add name of top level variable that created this grouping
            l_searchNotes.add(variable.getName());
            // add all struct / array / basic type names of all fields in the struct
            for (Object l_element : variable.getStruct().getBasicTypeOrStructOrArray()) {
                createSearchNotes(l_element, l_searchNotes);
            }
            return l_searchNotes;
        } else {
            // no hints for leaves themselves needed
            return Collections.emptySet();
        }
    }

    /**
     * Create search hints for leaf nodes (including fields from parent groupings) recursively
     * 
     * @param basicTypeOrStructOrArray
     *            Node to create notes for
     * @param searchNotes
     *            Set to add hints to
     */
    private void createSearchNotes(Object basicTypeOrStructOrArray, Set<String> searchNotes) {
        // add names of named structs, arrays and basic types
        if (basicTypeOrStructOrArray instanceof TStruct) {
            // An unnamed struct adds no name, but its fields are still searched below.
            if (basicTypeOrStructOrArray instanceof TStructTypeNamed) {
                searchNotes.add(((TStructTypeNamed) basicTypeOrStructOrArray).getName());
            }
            // add all struct / array / basic type names of all fields in the struct recursively
            for (Object l_element : ((TStruct) basicTypeOrStructOrArray).getBasicTypeOrStructOrArray()) {
                // Recursion depth follows the struct nesting of the description.
                createSearchNotes(l_element, searchNotes);
            }
        } else if (basicTypeOrStructOrArray instanceof TArray) {
            // For arrays only the array's own name is added; the array elements are not traversed.
            if (basicTypeOrStructOrArray instanceof TArrayTypeNamed) {
                searchNotes.add(((TArrayTypeNamed) basicTypeOrStructOrArray).getName());
            }
        } else if (basicTypeOrStructOrArray instanceof TBasicType) {
            if (basicTypeOrStructOrArray instanceof TBasicTypeNamed) {
                searchNotes.add(((TBasicTypeNamed) basicTypeOrStructOrArray).getName());
            }
        }
    }

}
