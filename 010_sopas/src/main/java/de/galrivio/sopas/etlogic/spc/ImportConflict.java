package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.idefix.model.api.IDFXImportConflict;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a conflict which occurred during an import of an Easy Toolbox project file.
 */
public final class ImportConflict implements IDFXImportConflict
{
    /** Name of the item which caused the conflict */
    private final String m_itemName;
    
    /** The cause of the conflict */
    private final DFXImportConflictCause m_cause;

    /**
     * Creates a new import conflict.
     * @param a_itemName name of the item which caused the conflict
     * @param a_cause reason why the conflict occurred
     */
    ImportConflict(String a_itemName, DFXImportConflictCause a_cause)
    {
        // The constructor is package-private, so instances come from this package, mainly through
        // convertReadingConflicts.
        m_itemName = a_itemName;
        m_cause = a_cause;
    }
    
    @Override
    public String getItemName()
    {
        return m_itemName;
    }

    @Override
    public DFXImportConflictCause getConflictCause()
    {
        return m_cause;
    }
    
    /**
     * Converts a list of conflicts, which occurred during the retrieval of the data from the zero layer, into a list of idefix import conflicts.
     * @param a_spcReadingConflicts a list of conflicts which occurred during the retrieval of the data from the zero layer
     * @return list of import conflicts for idefix
     */
    public static List<IDFXImportConflict> convertReadingConflicts(final List<ISpcReadingConflict> a_spcReadingConflicts)
    {
        List<IDFXImportConflict> l_conflicts = new ArrayList<>();
        
        // Output keeps the input order with one conflict per entry. An empty list gives an empty
        // result, and a null list throws NullPointerException.
        a_spcReadingConflicts.forEach((entry) ->
        {
            // Only NOT_AVAILABLE maps to UNKNOWN_ITEM; every other cause, present or future,
            // becomes INVALID_TYPE.
            if(entry.getConflictCause() == ISpcReadingConflict.ConflictCause.NOT_AVAILABLE)
            {
                l_conflicts.add(new ImportConflict(entry.getItemName(), DFXImportConflictCause.UNKNOWN_ITEM));
            }
            else
            {
                l_conflicts.add(new ImportConflict(entry.getItemName(), DFXImportConflictCause.INVALID_TYPE));
            }
        });
        
        return l_conflicts; 
    }
}
