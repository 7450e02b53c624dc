/*
 * Describes one toolbar entry, which is a separator, an action or a bean, and gives its resource
 * keys and display constraints to the toolbar code. Instances come only from the static factories,
 * which pass a type code and the matching subset of keys to the private constructor. The is*
 * methods compare that type code, and getConstraint reads the per-entry constraint map. The
 * IActionInfo methods return fixed values: no caption key and never selected.
 */
package de.galrivio.sopas.framework.frontend.toolbar.info;

import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.framework.common.UserLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ToolBarInfo implements IActionInfo {

    /**
     * Type codes stored in m_type; they are only compared for equality by isSeparator, isAction
     * and isBean, so any three distinct values work.
     */
    private static final int TOOLBAR_SEPARATOR = 0;
    private static final int TOOLBAR_ACTION = 1;
    private static final int TOOLBAR_BEAN = 2;

    /**
     * Fallback constraints used by getConstraint only when an entry's map is null. The literal
     * keys match the TOOLBAR attribute constants that ToolBarItemHandler writes, so both must stay
     * in step. The map is wrapped unmodifiable because this one instance is shared by every such
     * entry.
     */
    private static final Map<String, Object> DEFAULT_CONSTRAINTS;
    static {
        Map<String, Object> l_constraints = new HashMap<String, Object> ();
        l_constraints.put("minUserLevel", UserLevel.MIN);
        l_constraints.put("maxUserLevel", UserLevel.MAX);
        l_constraints.put("ProjectRelated", Boolean.FALSE);
        l_constraints.put("DeviceRelated", Boolean.FALSE);
        DEFAULT_CONSTRAINTS = Collections.unmodifiableMap(l_constraints);
    }


    //-----------------------------------------------------------------------
    // Factory methods
    //-----------------------------------------------------------------------

    public static ToolBarInfo createSeparator() {
        // A separator gets an empty map rather than null, so getConstraint returns null for every
        // name instead of the defaults; for example, getConstraint("minUserLevel") on a separator
        // yields null, not UserLevel.MIN.
        return new ToolBarInfo(TOOLBAR_SEPARATOR, null, null, null, null, null, null, Collections.EMPTY_MAP);
    }

    /**
     * Shorter action variant: the key stroke key is left null, and the bean key is always null for
     * actions.
     */
    public static ToolBarInfo createAction(
            final String imageKey,
            final String actionKey,
            final String toolTipKey,
            final String helpId,
            final Map<?, ?> constraints) {
        return new ToolBarInfo(TOOLBAR_ACTION, imageKey, actionKey, null, toolTipKey, null, helpId, constraints);
    }

    public static ToolBarInfo createAction(
            final String imageKey,
            final String actionKey,
            final String toolTipKey,
            final String keyStrokeKey,
            final String helpId,
            final Map<?, ?> constraints
    ) {
        return new ToolBarInfo(TOOLBAR_ACTION, imageKey, actionKey, null, toolTipKey, keyStrokeKey, helpId, constraints);
    }

    /**
     * A bean entry carries only its bean key and constraints; image, action, tool tip, key stroke
     * and help id are all null.
     */
    public static ToolBarInfo createBean(
            final String beanKey,
            final Map<?, ?> constraints) {
        return new ToolBarInfo(TOOLBAR_BEAN, null, null, beanKey, null, null, null, constraints);
    }

    //-----------------------------------------------------------------------
    // member definitions
    //-----------------------------------------------------------------------

    private final int m_type;
    
    private final String m_imageKey;
    private final String m_actionKey;
    private final String m_beanKey;
    private final String m_toolTipKey;
    private final String m_keyStrokeKey;
    private final String m_helpId;
    /**
     * Kept exactly as the factory caller passed it; may be null, in which case DEFAULT_CONSTRAINTS
     * answers lookups.
     */
    private final Map<?, ?> m_constraints;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    private ToolBarInfo(
            final int type,
            final String imageKey,
            final String actionKey,
            final String beanKey,
            final String toolTipKey,
            final String keyStrokeKey,
            final String helpId,
            final Map<?, ?> constraints) {
        this.m_type = type;
        this.m_imageKey = imageKey;
        this.m_actionKey = actionKey;
        this.m_beanKey = beanKey;
        this.m_toolTipKey = toolTipKey;
        this.m_keyStrokeKey = keyStrokeKey;
        this.m_helpId = helpId;
        this.m_constraints = constraints;
    }


    //-----------------------------------------------------------------------
    // getters
    //-----------------------------------------------------------------------

    public String getImageKey() {
        return m_imageKey;
    }

    public String getActionKey() {
        return m_actionKey;
    }

    public String getBeanKey() {
        return m_beanKey;
    }

    public String getToolTipKey() {
        return m_toolTipKey;
    }

    public String getKeyStrokeKey() {
        return m_keyStrokeKey;
    }

    public String getHelpId() {
        return m_helpId;
    }

    /**
     * Two cases: with a map, its value is returned, including null for an absent key, and the
     * defaults are not consulted; with no map, the default for that name is returned, e.g.
     * "DeviceRelated" gives Boolean.FALSE.
     */
    public Object getConstraint(final String constraintName) {
        if (m_constraints != null) {
            return m_constraints.get(constraintName);
        }
        return DEFAULT_CONSTRAINTS.get(constraintName);
    }


    public boolean isSeparator() {
        if (this.m_type == TOOLBAR_SEPARATOR) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAction() {
        if (this.m_type == TOOLBAR_ACTION) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBean() {
        if (this.m_type == TOOLBAR_BEAN) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Toolbar entries have no caption key; tool tips come from getToolTipKey instead.
     */
    @Override
    public String getCaptionKey() {
        return null;
    }


    /**
     * No group is ever reported for a toolbar entry.
     */
    public String getGroup() {
        return null;
    }


    /**
     * Always FALSE, so toolbar entries never report a selected state.
     */
    @Override
    public Boolean getSelected() {
        return Boolean.FALSE;
    }
}
