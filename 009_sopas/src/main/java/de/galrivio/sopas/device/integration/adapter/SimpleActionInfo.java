/*
 * Supplies an IActionInfo that carries only an action key: every text, image, help, key-stroke and
 * constraint lookup returns null, and the selected state is false.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.device.integration.internal.action.IActionInfo;

final class SimpleActionInfo implements IActionInfo
{

    private final String m_actionKey;

    public SimpleActionInfo(String actionKey)
    {
        m_actionKey = actionKey;
    }

    public String getActionKey()
    {
        return m_actionKey;
    }

    public String getCaptionKey()
    {
        return null;
    }

    public String getHelpId()
    {
        return null;
    }

    public String getImageKey()
    {
        return null;
    }

    public String getKeyStrokeKey()
    {
        return null;
    }

    public Boolean getSelected()
    {
        // This returns Boolean.FALSE rather than null, so a caller that unboxes the value gets
        // false.
        return Boolean.FALSE;
    }

    public String getToolTipKey()
    {
        return null;
    }

    public Object getConstraint(String constraintName)
    {
        return null;
    }

}
