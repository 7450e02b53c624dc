package de.galrivio.sopas.control.api.util;

import de.galrivio.sopas.control.api.DAControlPolicyListener;

import javax.swing.border.Border;

/**
 * Diese Border wird vor eine Komponente geschaltet, und färbt den Rand je nach PolicyStatus um
 */
public interface IDAControlBorder extends Border {

    /**
     * Liefert einen Listener, der die Statuswechsel der umschlossenen Komponente entgegennimmt 
     */
    public DAControlPolicyListener getControlPolicyListener();
}
