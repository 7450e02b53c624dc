package de.galrivio.sopas.framework.frontend.devicepage.layout;

import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;

import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LayoutRepository returnes reference to a specific LayoutManager for 
 * each LayoutFField added to a different Section tab.
 */
public class LayoutRepository {

    // PROTOCOL
    private static final Logger LOG = Logger.getLogger( LayoutRepository.class.getName());
    
    // HASHTABLE OF ALL LAYOUT MANAGERS
    private HashMap<Class<? extends ETEditElement>, EditElementLayout> m_hash;

    /*
     * CONSTRUTCTORS
     */
    private void initialize() {
        // Logs the old map size before replacing the map. The size is null on the first call.
        LOG.log( Level.FINE, "Initialize. size = " + (m_hash != null ? String.valueOf(m_hash.size()) : "null"));
        m_hash = new HashMap<Class<? extends ETEditElement>, EditElementLayout>();
    }
    
    /**
     * Creates an empty repository.
     */
    public LayoutRepository() {
        initialize();
    }
    
    /*
     * PUBLIC METHODS
     */

    /**
     * Returns the LayoutManager for the class of the given edit element,
     * creating a new one if none is registered yet.
     * @param ee the edit element to be laid out
     */
    public LayoutManager getEELayout( ETEditElement ee ) {
        // All edit elements of the same class share one EditElementLayout, so their grids align
        // across containers. The grid size comes from the first element of that class seen.
        if( !isInRepository( ee))
            addNewLayoutInstance( ee);
        // look up the correst layout to the actual ee in the hashTable
        return findAppropriateLayout( ee);
    }
    
    
    
    /*
     * UTILITY METHODS
     */
    
    /**
     * Look up layouts hashtable if a correspondig instance to this ee is
     * already installed.
     * @return true if the hashTable contains already a LayoutManager for this
     * ee, false if not.
     */
    protected boolean isInRepository( ETEditElement ee) {
        // Keyed on the exact runtime class, so each subclass gets its own layout.
        if( m_hash.get( ee.getClass()) != null)
            return true;
        else
            return false;
    }

    /**
     * Registers a new EditElementLayout for the class of the given edit element,
     * using its grid size.
     * @param ee the edit element to create the layout for
     */
    protected void addNewLayoutInstance( ETEditElement ee) {
        LOG.log( Level.FINE, "addNewLayoutInstance: " + ee.getName());
        
        m_hash.put( ee.getClass(),
                new EditElementLayout(
                        ee.getGridSize(),
                        EditElementLayout.DEFAULT_GAP,
                        ee.getClass().getName())
            );
    }
    
    /**
     * Look up LayoutManager hashTable for a corresponding Layout to the actual
     * ee registered at this Layout.
     * @return the layout registered for the class of this ee, or null if none is found.
     */
    protected LayoutManager findAppropriateLayout( ETEditElement ee) {
        return m_hash.get( ee.getClass());
    }

    /**
     * Drops all layouts so the next section starts with fresh ones. Containers from earlier
     * sections keep the layout they already hold.
     */
    public void newSection() {
        initialize();
     }
    
}
