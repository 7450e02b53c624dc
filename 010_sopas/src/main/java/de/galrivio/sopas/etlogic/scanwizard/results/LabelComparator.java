/*
 * Orders scanned device items by label and then by connection id, both ignoring case, in the
 * direction of a shared sort-type property.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import java.util.Comparator;

import javafx.beans.property.ObjectProperty;

/**
 * Comparator to sort devices by the label.
 */
final class LabelComparator implements
        Comparator<ScannedDeviceItem> {

    private final ObjectProperty<SortType> m_sortType;

    /**
     * Instantiate with the given sort type.
     */
    LabelComparator(ObjectProperty<SortType> sortTypeProperty) {
        m_sortType = sortTypeProperty;
    }

    @Override
    public int compare(ScannedDeviceItem o1,
            ScannedDeviceItem o2) {
        int l_ret = 0;

        // The property is read on each call, so a later change reorders the next sort; values
        // other than DESCENDING count as ascending.
        switch (m_sortType.get()) {
        case DESCENDING:
            l_ret = o2.getLabel().compareToIgnoreCase(o1.getLabel());
            break;
        case ASCENDING:
        default:
            l_ret = o1.getLabel().compareToIgnoreCase(o2.getLabel());
            break;
        }

        // Example: the labels Pump and pump tie, so the connection ids decide, reversed again for
        // DESCENDING.
        if (l_ret == 0) { // The label is the same, compare by connection
            switch (m_sortType.get()) {
            case DESCENDING:
                l_ret = o2.getConnectionId().compareToIgnoreCase(o1.getConnectionId());

                break;
            case ASCENDING:
            default:
                l_ret = o1.getConnectionId().compareToIgnoreCase(o2.getConnectionId());

                break;
            }
        }

        return l_ret;
    }
}
