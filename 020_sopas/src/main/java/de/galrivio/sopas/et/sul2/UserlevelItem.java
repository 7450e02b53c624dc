package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.one.fx.controls.toggleswitch.ToggleSwitch;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * This UI element contains an {@link Cola2UserlevelInformation} and the corresponding
 * on/off {@link ToggleSwitch}.
 */
public class UserlevelItem extends BorderPane {
    /** The Resource object. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelItem.class);
    /** the userlevel information that is connected to the toggle in this item. */
    private final Cola2UserlevelInformation m_userlevelInfo;
    /** toggle switch enabling or disabling the user level this item represents. */
    private ToggleSwitch m_toggle;
    
    /**
     * Creates an item containing an {@link Cola2UserlevelInformation} and the
     * corresponding {@link ToggleSwitch}.
     *
     * @param userlevelInfo
     *            the user level information of the user level this item represents
     * @param isAdmin
     *            indicates that this item represents the user level of the administrator
     * @param isCurrentlyLoggedInUser
     *            indicates that this item is connected to the user level that is currently logged in and the toggle switch
     *            should be disabled
     */
    public UserlevelItem(final Cola2UserlevelInformation userlevelInfo, boolean isAdmin, boolean isCurrentlyLoggedInUser) {
        // A null information object is rejected here, so the label and the getters can rely on it.
        m_userlevelInfo = Objects.requireNonNull(userlevelInfo);
        final StringBuilder l_sb = new StringBuilder(new DAUserLevelConverter().toString(getUserlevel()));
        // The admin marker takes precedence. An item shows at most one marker, as in "<level name>
        // (<marker>)".
        if (isAdmin) {
            l_sb.append(" (").append(RES.getString("userlevelmanagement.dialog.userleveladministrator.marker")).append(")");
        } else if (isCurrentlyLoggedInUser) {
            l_sb.append(" (").append(RES.getString("userlevelmanagement.dialog.currentlyloggedinuser.marker")).append(")");
        }
        final Label l_ulNameLabel = new Label(l_sb.toString());
        l_ulNameLabel.setId("enabledUserlevelLabel");
        l_ulNameLabel.setPrefHeight(40);
        setLeft(l_ulNameLabel);
        m_toggle = new ToggleSwitch();
        m_toggle.setId("userlevelToggle");
        // Every item starts selected, including the admin item, whose toggle is never shown. Its
        // isSelected therefore stays true unless setSelected changes it.
        m_toggle.setSelected(true);
        // Only user interaction is blocked for the logged-in level. setSelected still changes the
        // state.
        m_toggle.setDisable(isCurrentlyLoggedInUser);
        m_toggle.setPrefHeight(40);
        // Administrators get no visible toggle, so they cannot be switched off from this item.
        if (!isAdmin) {
            setRight(m_toggle);
        }
    }
    
    /**
     * Returns the selected property of the toggle in this item.
     *
     * @return the selected property
     */
    public BooleanProperty selectedProperty() {
        return m_toggle.selectedProperty();
    }
    
    /**
     * Returns the selected flag of the toggle in this item.
     *
     * @return the selected flag
     */
    public boolean isSelected() {
        return m_toggle.isSelected();
    }
    
    /**
     * Sets the selection state of the toggle in this item.
     *
     * @param selected
     *            the new selection state of the toggle in this item
     */
    public void setSelected(boolean selected) {
        m_toggle.setSelected(selected);
    }
    
    /**
     * Returns the user level this item is about.
     *
     * @return the user level
     */
    public DAUserLevel getUserlevel() {
        return m_userlevelInfo.getUserlevel();
    }
    
    /**
     * Returns the user level information this item is about.
     *
     * @return the user level information
     */
    public Cola2UserlevelInformation getUserlevelInformation() {
        return m_userlevelInfo;
    }
    
    // <editor-fold defaultstate="collapsed" desc="equals and hashCode">
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The hash depends only on the userlevel information, matching equals. Toggle state and
        // markers do not affect it.
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + ((m_userlevelInfo == null) ? 0 : m_userlevelInfo.hashCode());
        return l_result;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison keeps subclasses from being equal to a plain UserlevelItem, so
        // equality stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UserlevelItem l_other = (UserlevelItem) obj;
        if (m_userlevelInfo == null) {
            if (l_other.m_userlevelInfo != null) {
                return false;
            }
        } else if (!m_userlevelInfo.equals(l_other.m_userlevelInfo)) {
            return false;
        }
        return true;
    }
    // </editor-fold>
    
}
