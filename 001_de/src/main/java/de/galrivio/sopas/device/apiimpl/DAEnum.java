/*
 * Holds an array of choices and looks one up by int value or by label, returning the first match
 * in array order, or null when nothing matches.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;

public class DAEnum implements IDAEnum
{

    private IDAChoice[] m_choices;

    /**
     * Stores the array itself without copying it; until this is called, getChoices, both lookups
     * and toString throw NullPointerException.
     */
    public void setChoices(IDAChoice[] choices)
    {
        this.m_choices = choices;
    }

    public IDAChoice[] getChoices()
    {
        // Returns a shallow copy: callers cannot reorder this enum's array, but they share the
        // choice objects.
        return this.m_choices.clone();
    }
    
    public IDAChoice getChoice(final int value)
    {
        for (int i=0; i<this.m_choices.length; i++)
        {
            if (this.m_choices[i].getValue()==value)
            {
                return this.m_choices[i];
            }
        }
        
        return null;
    }
    
    public IDAChoice getChoice(final String label)
    {
        for (int i=0; i<this.m_choices.length; i++)
        {
            // label.equals is called first, so a null label throws NullPointerException as soon as
            // there is at least one choice.
            if (label.equals(this.m_choices[i].getLabel()))
            {
                return this.m_choices[i];
            }
        }
        
        return null;        
    }
    
    @Override
    public String toString() {
		// For two choices this gives "[DAEnum, " then both DAChoice strings separated by ", " and
		// a closing "]".
		StringBuilder l_toString = new StringBuilder("[DAEnum, ");

		for (int i = 0; i < this.m_choices.length; i++) {
			l_toString.append(this.m_choices[i]);

			if (i < this.m_choices.length - 1) {
				l_toString.append(", ");
			}
		}

		l_toString.append("]");

		return l_toString.toString();
	}

}
