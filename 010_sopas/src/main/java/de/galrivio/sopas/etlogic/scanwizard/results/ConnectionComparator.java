/*
 * Orders scanned device items by connection id and then by label, both ignoring case, in the
 * direction held by a shared sort-type property.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import java.util.Comparator;

import javafx.beans.property.ObjectProperty;

/**
* Comparator to sort devices by the connection id.
*/
final class ConnectionComparator implements
        Comparator<ScannedDeviceItem> {

    private final ObjectProperty<SortType> m_sortTypeProperty;

    /**
     * Instantiate with the given sort type.
     */
    ConnectionComparator(ObjectProperty<SortType> sortTypeProperty) {
        m_sortTypeProperty = sortTypeProperty;
    }

    @Override
    public int compare(ScannedDeviceItem o1,
            ScannedDeviceItem o2) {
        int l_ret = 0;

        // The property is read on every comparison, so a change takes effect on the next sort; any
        // value other than DESCENDING sorts ascending.
        switch (m_sortTypeProperty.get()) {
        case DESCENDING:
            l_ret = o2.getConnectionId().compareToIgnoreCase(o1.getConnectionId());
            break;
        case ASCENDING:
        default:
            l_ret = o1.getConnectionId().compareToIgnoreCase(o2.getConnectionId());
            break;
        }

        // Example: ids eth0 and ETH0 compare equal here, so the labels decide, again with the
        // operands swapped for DESCENDING.
        if (l_ret == 0) { // The connection is the same, compare by label
            switch (m_sortTypeProperty.get()) {
            case DESCENDING:
                l_ret = o2.getLabel().compareToIgnoreCase(o1.getLabel());

                break;
            case ASCENDING:
            default:
                l_ret = o1.getLabel().compareToIgnoreCase(o2.getLabel());

                break;
            }
        }

        return l_ret;
    }
}
