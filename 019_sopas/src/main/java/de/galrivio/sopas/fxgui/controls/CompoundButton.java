/*
 * Lays out one toggle button per enum item in a row, styled as a joined strip, and exposes the
 * selected item as an enum property. The constructor builds and styles the buttons first, then
 * creates the property, seeds it with the enum's first declared constant, and hands the property
 * and the buttons to FXUtil to bind them together.
 */
package de.galrivio.sopas.fxgui.controls;

import de.galrivio.sopas.fxgui.EnumProperty;
import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.compound.RadioggleButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public class CompoundButton<T extends Enum<? extends ICompoundItem>>
		extends HBox

{
	private final EnumProperty<T> m_currentCompoundItemProperty;

	public CompoundButton(Class<T> clazz, T... compoundItems)
	{
		// At least two items are required, so the strip always has a distinct start button and end
		// button.
		if (compoundItems.length <= 1)
		{
			throw new IllegalArgumentException("Please specify more than one CompoundButton item.");
		}

		List<RadioggleButton> l_radioggles = new ArrayList<>();
		for (int i = 0; i < compoundItems.length; i++)
		{
			RadioggleButton l_radioggle = new RadioggleButton(((ICompoundItem)compoundItems[i]).getLabel());
			l_radioggle.setId(((ICompoundItem)compoundItems[i]).getId());
			l_radioggle.setTooltip(new Tooltip(((ICompoundItem)compoundItems[i]).getTooltip()));
			l_radioggle.getStyleClass().add("compoundButton");
			// With three items, index 0 gets compoundButtonStart, index 2 gets compoundButtonEnd
			// and index 1 gets compoundButtonMiddle; every button also carries compoundButton.
			if (i == 0)
			{
				l_radioggle.getStyleClass().add("compoundButtonStart");
			}
			else if (i == compoundItems.length - 1)
			{
				l_radioggle.getStyleClass().add("compoundButtonEnd");
			}
			else
			{
				l_radioggle.getStyleClass().add("compoundButtonMiddle");
			}
			this.getChildren().add(l_radioggle);
			l_radioggles.add(l_radioggle);
		}
		m_currentCompoundItemProperty = FXUtil.createEnumProperty(clazz);
		try
		{
			Method l_valuesMethod = clazz.getMethod("values");
			Enum[] l_values = (Enum[])l_valuesMethod.invoke(clazz);
			// The initial value follows the enum's declared order, not the order in which the
			// items were passed in.
			m_currentCompoundItemProperty.set((T)l_values[0]);
		}
		catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException l_exception)
		{
			//can't do anything...
		}
		FXUtil.bindEnumProperty(m_currentCompoundItemProperty, l_radioggles.toArray(new RadioggleButton[0]));
	}

	public EnumProperty<T> currentCompoundItemProperty()
	{
		return m_currentCompoundItemProperty;
	}
}
