package de.galrivio.sopas.one.toolkit.fx.control.compound;

import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

/**
 * Combination of radioggle buttons, one for each given item of an enum type.
 *
 * @param <T> an enum type, that implements the ICompoundItem interface.
 */
public class CompoundButton<T extends Enum<? extends ICompoundItem>>
        extends HBox
{
    private final EnumProperty<T> m_currentCompoundItemProperty;

    /**
     * Creates a compound button for the given array of compound items.
     *
     * @param compoundItems
     *            list of items for the compound button
     */
    public CompoundButton(Class<T> clazz, T... compoundItems)
    {
        // At least two items are required; zero or one item throws.
        if (compoundItems.length <= 1)
        {
            throw new IllegalArgumentException(
                    "Please specify more than one CompoundButton item.");
        }
        List<RadioggleButton> l_radioggles = new ArrayList<>();
        for (int i = 0; i < compoundItems.length; i++)
        {
            // The bound on T does not make T itself an ICompoundItem, so each constant is cast. A
            // constant that does not implement the interface throws ClassCastException.
            RadioggleButton l_radioggle = new RadioggleButton(((ICompoundItem) compoundItems[i]).getLabel());
            l_radioggle.setId(((ICompoundItem) compoundItems[i]).getId());
            l_radioggle.setTooltip(new Tooltip(((ICompoundItem) compoundItems[i]).getTooltip()));
            l_radioggle.getStyleClass().add("compoundButton");
            // The first button gets the start style, the last the end style, and all others the
            // middle style. With exactly two items there is no middle button.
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
            getChildren().add(l_radioggle);
            l_radioggles.add(l_radioggle);
        }
        m_currentCompoundItemProperty = FXUtil.createEnumProperty(clazz);
        try
        {
            // The initial selection is the first declared constant of clazz, which need not be
            // compoundItems[0]. If the reflective call fails, nothing is selected.
            Enum[] l_values = (Enum[]) clazz.getMethod("values").invoke(clazz);
            m_currentCompoundItemProperty.set((T)l_values[0]);
        }
        catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException
                | SecurityException e)
        {
            // the initial selection stays unset
        }
        // Buttons are handed over in the order of compoundItems.
        FXUtil.bindEnumProperty(m_currentCompoundItemProperty, l_radioggles.toArray(new RadioggleButton[0]));
    }

    /**
     * Returns the property holding the currently selected compound item.
     *
     * @return the current compound item property
     */
    public EnumProperty<T> currentCompoundItemProperty()
    {
        return m_currentCompoundItemProperty;
    }
}
