package de.galrivio.sopas.control.api.util;

/**
 * Namen von Properties zur Angabe der Kontexthilfe
 */
public final class DAConstants {

    /**
     * Name des String-Property, welches den Hilfetext enthält
     */
    public final static String PROP_CONTEXTHELP = "ContextHelp";

    /**
     * Name des String-Property, welches die ID des Hilfetextes enthält
     */
    public final static String PROP_HELPID = "HelpID";
}
