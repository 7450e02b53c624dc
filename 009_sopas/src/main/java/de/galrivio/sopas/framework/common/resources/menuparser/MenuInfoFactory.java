/*
 * Collects the values for one MenuInfo step by step: a begin method picks the type, setters record
 * values and reject those the type does not allow, and createMenuInfo builds the node. Because the
 * checks read the current type, a begin method must be called before the setters. Until then the
 * type is -1, which setGroup, setChecked and setKeyStroke reject.
 */
package de.galrivio.sopas.framework.common.resources.menuparser;

import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;

import java.util.Map;

public class MenuInfoFactory
{

    private int m_type;
	private String m_captionKey;
	private String m_actionKey;
	private String m_group;
    private boolean m_checked;
    private Map<String, Object> m_constraints;
    private String m_imageKey;
    private String m_helpId;
    private String m_toolTipKey;
    private String m_keyStroke;
	
	public MenuInfoFactory()
	{
		m_type = -1;
	}

    
	public void beginMenu()
	{
		m_type = IMenuInfo.MENU;
	}

	public void beginMenuItem()
	{
		m_type = IMenuInfo.MENU_ITEM;
	}

	public void beginRadioItem()
	{
		m_type = IMenuInfo.RADIO_ITEM;
	}
	public void beginToggleItem()
	{
		m_type = IMenuInfo.TOGGLE_ITEM;
	}

	public void beginSeparator()
	{
		m_type = IMenuInfo.SEPARATOR;
	}

    
	public int getType()
    {
        return m_type;
    }


    
	/**
	 * Caption element in MenuItem
	 * @param i_captionKey a Resource key
	 */
	public void setCaptionKey(String i_captionKey)
	{
		// The check uses the type chosen so far, so calling beginSeparator after a caption was set
		// does not remove that caption.
		if (m_type == IMenuInfo.SEPARATOR)
		{
			throw new IllegalArgumentException("A separator must have no caption");
		}
		m_captionKey = i_captionKey;
	}

	
	public void setActionKey(String i_actionKey)
	{
		if (m_type == IMenuInfo.SEPARATOR)
		{
			throw new IllegalArgumentException("A separator must have no action");
		}
		// An action is accepted for item, radio and toggle types, and also while no type has been
		// chosen yet.
		if (m_type == IMenuInfo.MENU)
		{
			throw new IllegalArgumentException("A menu must have no action");
		}
		m_actionKey = i_actionKey;
	}
	public void setToolTipKey(String i_toolTipKey)
	{
		m_toolTipKey = i_toolTipKey;
	}
	public void setHelpId(String i_helpId)
	{
		m_helpId = i_helpId;
	}

	
	/**
	 * Legacy: Icon element in MenuItem
	 * @param i_imageKey a Resource key
	 */
	public void setImageKey(String i_imageKey)
	{
		m_imageKey = i_imageKey;
	}

	
	
	public void setGroup(String i_group)
	{
		if (m_type != IMenuInfo.RADIO_ITEM &&
		    m_type != IMenuInfo.TOGGLE_ITEM)
		{
			throw new IllegalArgumentException("Group is only allowed for Radio- and ToggleItems");
		}
		m_group = i_group;
	}

    
	public void setChecked(boolean i_selected)
	{
		if (m_type != IMenuInfo.RADIO_ITEM &&
			    m_type != IMenuInfo.TOGGLE_ITEM)
		{
			throw new IllegalArgumentException("Checked is only allowed for Radio- and ToggleItems");
		}
		m_checked = i_selected;
	}

    
	/**
	 * Stores the map itself; MenuInfo wraps this same instance, so later changes to it appear in
	 * built items.
	 */
	public void setConstraints(Map<String,Object> i_constraints)
	{
        m_constraints = i_constraints;
	}

    
	/**
	 * Can be called more than once; each call builds a new MenuInfo from the current values.
	 */
	public MenuInfo createMenuInfo()
	{
		return new MenuInfo(m_type, m_captionKey, m_actionKey, m_keyStroke, m_imageKey, m_constraints, m_checked, m_group ,m_toolTipKey, m_helpId);
	}


    public void setKeyStroke(String i_keyStroke)
    {
		if (m_type != IMenuInfo.MENU_ITEM &&
				m_type != IMenuInfo.RADIO_ITEM &&
				m_type != IMenuInfo.TOGGLE_ITEM)
		{
			throw new IllegalArgumentException("Checked is only allowed for MenuItem, Radio- and ToggleItems");
		}
		m_keyStroke = i_keyStroke;
    }


    /**
     * Returned as Object; MenuDigester only tests it for null before applying the Icon fallback.
     */
    public Object getImageKey()
    {
        return m_imageKey;
    }

}
