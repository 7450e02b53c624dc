/*
 * Looks up images, texts, beans, arguments, menu info and keystrokes by key. Each lookup goes to
 * FrontendResources together with the owner object fixed at construction.
 */
package de.galrivio.sopas.device.integration.internal;

import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Image;

import javax.swing.KeyStroke;

public class InternalResources implements IInternalResources
{
	private final Object	m_resourceOwner;
	

	public InternalResources(Object resourceOwner)
	{
		super();
		m_resourceOwner = resourceOwner;
	}
	

	@Override
	public Image getImage(String key)
	{
		return FrontendResources.getImage(m_resourceOwner, key);
	}
	
	@Override
	public String getText(String key)
	{
		return FrontendResources.getText(m_resourceOwner, key, null);
	}
	
	@Override
	public String getText(String key, String defaultIfNotFound)
	{
		return FrontendResources.getText(m_resourceOwner, key, defaultIfNotFound);
	}
	
	@Override
	public Object getBean(String key)
	{
		return FrontendResources.getBean(m_resourceOwner, key);
	}
	
	@Override
	public Object getArguments(String key)
	{
		return FrontendResources.getArguments(m_resourceOwner, key);
	}
	
	@Override
	public IMenuInfo getMenuInfo(String key)
	{
		return FrontendResources.getMenuInfo(m_resourceOwner, key);
	}
	
	/**
	 * Tries the key itself as a keystroke description first, such as "control S". If that does not
	 * parse, the key is looked up as a text resource and that text is parsed instead. A null key,
	 * or a key that neither parses nor resolves to parseable text, returns null.
	 */
	@Override
	public KeyStroke getKeyStroke(String key)
	{
		KeyStroke l_keyStroke = null;
		if (key != null)
		{
			l_keyStroke = KeyStroke.getKeyStroke(key);
			if (key != null && l_keyStroke == null)
			{
				String l_resolvedKeyStrokeKey = getText(key);
				if (l_resolvedKeyStrokeKey != null)
				{
					l_keyStroke = KeyStroke.getKeyStroke(l_resolvedKeyStrokeKey);
				}
			}
		}
		return l_keyStroke;
	}
}
