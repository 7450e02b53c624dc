package de.galrivio.sopas.framework.frontend.devicepage.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;

/**
 * GridBagLayout of a device page. The groups of a page have no vertical weight, so a plain
 * GridBagLayout would center them vertically when the page is taller than its groups. A page
 * starts at its top instead: the spare height stays below the last group.
 */
public class PageGridBagLayout extends GridBagLayout
{
	private static final long serialVersionUID = 1L;

	@Override
	public void layoutContainer(Container parent)
	{
		super.layoutContainer(parent);
		// getLayoutOrigin is where the grid starts after the centering of super
		int l_dy = getLayoutOrigin().y - parent.getInsets().top;
		if (l_dy > 0)
		{
			for (Component l_component : parent.getComponents())
				l_component.setLocation(l_component.getX(), l_component.getY() - l_dy);
		}
	}
}
