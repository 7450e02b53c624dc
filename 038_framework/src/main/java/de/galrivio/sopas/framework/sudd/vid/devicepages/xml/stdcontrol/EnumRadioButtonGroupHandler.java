package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.standardcontrols.RadioButtonGroup;

// proxy contains no additional attributes in additions to the common ones.
public class EnumRadioButtonGroupHandler extends AbstractStandardETEditElementHandler {
    /**
     * Adds no attributes of its own. VariableRef is still required through the superclass.
     */
    public EnumRadioButtonGroupHandler() {
        super("EnumRadioButtonGroup", RadioButtonGroup.class.getName());
    }
}
