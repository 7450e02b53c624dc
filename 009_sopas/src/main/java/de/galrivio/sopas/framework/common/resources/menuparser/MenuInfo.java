/*
 * Holds one node of a parsed menu tree. Its type, resource keys, constraints and selection state
 * are fixed at construction, while addSubMenu fills in the parent link and child list as the
 * digester builds the tree. Instances are created through MenuInfoFactory and read through
 * IMenuInfo.
 */
package de.galrivio.sopas.framework.common.resources.menuparser;

import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MenuInfo implements IMenuInfo
{
	
	
	private final int m_type;
	private final String m_captionKey;
	
	private final String m_actionKey;
	private final String m_keyStrokeKey;
	private final String m_imageKey;
	private final String m_toolTipKey;
	private final String m_helpId;
	
	private final Map<?, ?> m_constraints;

	private IMenuInfo m_parent;
    private List<MenuInfo> m_subMenus;

    private boolean m_isChecked;
    
	private String m_group;
	

    /**
     * Package-private; MenuInfoFactory passes every value. The constraints map is wrapped in an
     * unmodifiable view, not copied, so later changes to the passed map stay visible.
     */
    MenuInfo(int i_type, String i_captionKey, String i_actionKey, String i_keyStrokeKey, String i_imageKey, Map<String,Object> i_constraints, boolean i_isChecked, String i_group, String i_toolTipKey, String i_helpId)
	{
        m_type = i_type;
		m_captionKey = i_captionKey;
		m_actionKey = i_actionKey;
		m_keyStrokeKey = i_keyStrokeKey;
		m_imageKey = i_imageKey;
        if (i_constraints != null)
        {
        	m_constraints = Collections.unmodifiableMap(i_constraints);
        }
        else
        {
        	// With no constraints given, every getConstraint lookup returns null.
        	m_constraints = Collections.EMPTY_MAP;
        }

        m_isChecked = i_isChecked;
        m_group = i_group;
        m_toolTipKey = i_toolTipKey;
        m_helpId = i_helpId;
	}

    
    @Override
	public int getType()
    {
        return m_type;
    }

    
    @Override
	public String getGroup()
    {
        return m_group;
    }

    
    @Override
	public Object getConstraint(String i_constraintName)
    {
    	if (m_constraints != null)
    	{
    		return m_constraints.get(i_constraintName);
    	}
    	return null;
    }

    
    @Override
	public IMenuInfo getParent()
    {
        return m_parent;
    }

    
    private void setParent(IMenuInfo i_parent)
    {
        m_parent = i_parent;
    }

    /**
     * Sets this node as the child's parent, then adds the child unless one with the same non-null
     * action key and caption key is already present; e.g. a second "save" item captioned "SAVE" is
     * dropped. Children without an action, such as separators and submenus, are never treated as
     * duplicates. The parent is set even when the child is dropped.
     */
    public void addSubMenu(MenuInfo i_menuInfo)
    {
    	if (m_subMenus == null)
    	{
            m_subMenus = new ArrayList<MenuInfo>();
    	}
    	i_menuInfo.setParent(this);
    	
        // prevents duplicates (a special case)
        for (MenuInfo l_addedMenuInfo : m_subMenus)
        {
            if (l_addedMenuInfo.getActionKey() != null &&
                l_addedMenuInfo.getActionKey().equals(i_menuInfo.getActionKey()) &&
                l_addedMenuInfo.getCaptionKey() != null &&
                l_addedMenuInfo.getCaptionKey().equals(i_menuInfo.getCaptionKey()))
            {
                return;
            }
        }
    	m_subMenus.add(i_menuInfo);
    }

    
    /**
     * Returns a fresh array on each call, empty when no child was ever added.
     */
    @Override
	public IMenuInfo[] getSubMenus()
    {
    	IMenuInfo[] l_emptyArray = new IMenuInfo[0];
    	if (m_subMenus == null)
    	{
    		return l_emptyArray;
    	}
    	return m_subMenus.toArray(l_emptyArray);
    }
    
    
    /**
     * for debug only
     */
    public void print()
    {
    	print("");
    }
    
    
    /**
     * for debug only
     */
    protected void print(String i_prefix)
    {
    	switch (m_type)
		{
		case MENU:
			System.out.println(i_prefix+"["+m_captionKey+"]");
			break;
		case MENU_ITEM:
			String l_keyStrokeText = "";
			if (m_keyStrokeKey != null)
			{
				l_keyStrokeText = " ("+m_keyStrokeKey+")";
			}
			System.out.println(i_prefix+m_captionKey+l_keyStrokeText);
			break;
		case RADIO_ITEM:
			System.out.println(i_prefix+(m_isChecked ? "* ":"O ")+" <"+m_group+">"+m_captionKey);
			break;
		case TOGGLE_ITEM:
			System.out.println(i_prefix+(m_isChecked ? "+ ":"- ")+" <"+m_group+">"+m_captionKey);
			break;
		case SEPARATOR:
			System.out.println(i_prefix+"-----");
			break;
		}
    	if (m_subMenus != null)
    	{
            for (int i=0;i<m_subMenus.size();i++)
            {
            	m_subMenus.get(i).print(i_prefix+"   ");
            }
    	}
    }


	public String getActionKey()
	{
		return m_actionKey;
	}


	public String getCaptionKey()
	{
		return m_captionKey;
	}


	public String getImageKey()
	{
		return m_imageKey;
	}


	public String getKeyStrokeKey()
	{
		return m_keyStrokeKey;
	}


	public String getToolTipKey()
	{
		return m_toolTipKey;
	}


	public String getHelpId()
	{
		return m_helpId;
	}


	/**
	 * Autoboxes the checked flag, so the result is never null.
	 */
	@Override
	public Boolean getSelected()
	{
		return m_isChecked;
	}
}
