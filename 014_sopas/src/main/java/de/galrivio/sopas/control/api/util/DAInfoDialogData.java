package de.galrivio.sopas.control.api.util;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.text.NumberFormat;

/**
 * Datenhalter für einen Infodialog.
 *
 * Ein <code>DAInfoDialogData</code>-Objekt muss im Konstruktor mit
 * dem Knoten initialisiert werden, zu dem angezeigt werden soll.
 */
public final class DAInfoDialogData {
    
    /**
     * The only required field; all other fields stay null until their setter is called.
     */
    private final IDANode m_node;

    private IDAVariable m_variable;
    private String m_caption;
    private DAUnit m_unit;
    private NumberFormat m_numberFormat;
    
    /**
     * Erzeugt ein DAInfoDialogData Objekt und belegt dieses mit dem übergebenen
     * Knoten.
     * 
     * @param node Der Knoten zu dem dieses DAInfoDialogData angezeigt werden soll
     */
    public DAInfoDialogData(IDANode node) {
    	if (node == null) {
    		// Fails at once, so getNode never returns null.
    		throw new NullPointerException("node must not be null!");
    	}
        m_node = node;
    }
    
    /**
     * Gibt den Knoten zurück, zu dem der Infodialog angezeigt werden soll 
     */
    public IDANode getNode() {
        return m_node;
    }
    
    /**
     * Setzt die Caption, die im InfoDialog stehen soll.
     */
    public void setCaption(String caption) {
        // Null is accepted and restores the default of no caption.
        m_caption = caption;
    }
    
    /**
     * Liefert die Caption, die im InfoDialog angezeigt wird,
     * oder <code>null</code>, falls keine gesetzt ist (default)
     */
    public String getCaption() {
        return m_caption;
    }
    
    /**
     * Setzt optional die Variable, deren Wert angezeigt werden soll
     */
    public void setVariable(IDAVariable variable) {
        // Optional; passing null clears a previously set variable.
        m_variable = variable;
    }
    
    /**
     * Liefert die Variable, deren Wert angezeigt werden soll
     */
    public IDAVariable getVariable() {
        return m_variable;
    }
    
    /**
     * Setzt die Unit zu der angezeigten Variablen
     */
    public void setUnit(DAUnit unit) {
        m_unit = unit;
    }
    /**
     * Liefert die Unit zu der angezeigten Variablen oder <code>null</code>, falls 
     * keine gesetzt ist
     */
    public DAUnit getUnit() {
        return m_unit;
    }
    /**
     * Setzt das NumberFormat, nach dem die Variable formatiert werden soll
     */
    public void setNumberFormat(NumberFormat numberFormat) {
        // The reference is stored, not copied, so later changes to the passed NumberFormat affect
        // this object.
        m_numberFormat = numberFormat;
    }
    
    /**
     * Liefert das NumberFormat, nach dem die Variable zu formatieren ist, oder
     * <code>null</code>, falls keines gesetzt ist.
     */
    public NumberFormat getNumberFormat() {
        return m_numberFormat;
    }
}
