package de.galrivio.sopas.et.ipconfig;

import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Earlier IP settings of one device, ordered by IPHistoryEntry.compareTo by last-used time, so
 * first() is the oldest.
 */
class IPHistory extends TreeSet<IPHistoryEntry> {

    private static final Logger LOG = Logger.getLogger(IPHistory.class.getName());

    private final String m_mac;

    IPHistory(Preferences prefs, String mac) {
        Preferences l_node = prefs.node(mac);

        m_mac = mac;
        // If any entry cannot be read, the whole history is dropped rather than kept in part.
        try {
            for (String l_childName : l_node.childrenNames()) {
                add(new IPHistoryEntry(l_node, l_childName));
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, e.toString());
            clear();
        }
    }

    @Override
    public boolean add(IPHistoryEntry entry) {
        // compareTo orders by time only while no two entries share settings, so an entry with the
        // same settings is replaced and the settings keep their latest time.
        removeIf(entry::equals);
        return super.add(entry);
    }

    void store(Preferences prefs) {
        try {
            // Stored children are removed first, so entries trimmed below do not linger in the
            // preferences.
            Preferences l_node = prefs.node(m_mac);

            // Delete all entries
            for (String l_childName : l_node.childrenNames()) {
                l_node.node(l_childName).removeNode();
            }

            // Keeps only the five newest entries. This also trims the set in memory.
            while (size() > 5) {
                remove(first());
            }

            for (IPHistoryEntry e : this) {
                e.store(l_node);
            }
        } catch (BackingStoreException e) {
            LOG.log(Level.WARNING, "Failed to store TCP/IP settings history");
        }
    }
}
