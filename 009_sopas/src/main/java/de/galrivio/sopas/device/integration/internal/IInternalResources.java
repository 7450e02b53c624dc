/*
 * Looks up images, texts, beans, arguments, menu info and key strokes by string key. One getText
 * overload also takes a default text.
 */
package de.galrivio.sopas.device.integration.internal;

import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;

import java.awt.Image;

import javax.swing.KeyStroke;

public interface IInternalResources
{
    public Image getImage(String key);

    public String getText(String key);
    
    public String getText(String key, String defaultText);

    public Object getBean(String key);

    public Object getArguments(String key);

    public IMenuInfo getMenuInfo(String key);

    public KeyStroke getKeyStroke(String string);
}
