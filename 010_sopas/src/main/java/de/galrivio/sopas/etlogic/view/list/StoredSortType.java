/*
 * Converts between a stored sort type and the JavaFX SortType in both directions; NONE and
 * ASCENDING both map to ascending, so a round trip can lose NONE.
 */
package de.galrivio.sopas.etlogic.view.list;

import javafx.scene.control.TableColumn.SortType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Intermediate enum mapping to {@link SortType}, used for JAXB persistence.
 */
@XmlRootElement(name = "SortType")
public enum StoredSortType {

    NONE(SortType.ASCENDING), ASCENDING(SortType.ASCENDING), DESCENDING(SortType.DESCENDING);

    private final SortType m_uiType;

    private StoredSortType(SortType uiType) {
        m_uiType = uiType;
    }

    public SortType toUiType() {
        return m_uiType;
    }

    public static StoredSortType valueOf(SortType sortType) {
        if (SortType.DESCENDING.equals(sortType)) {
            return DESCENDING;
        }
        // Any input other than DESCENDING, null included, yields ASCENDING, so this method never
        // returns NONE.
        return ASCENDING;
    }
}
