package de.galrivio.sopas.et.swinggui.multiview.layout;

import java.awt.Image;

/**
 *	Interface for defining the TitleBar Object
 *
 */
public interface ITitleBar 
{
	/**
	 * Text and image are separate properties, set by separate calls.
	 */
	public void setText(String text);
	
	public void setImage(Image image);
}
