package de.galrivio.sopas.et.datalogger;

/** Type of entry in the table view. */
public enum ConfigEntryType
{
        /** Variable to log. */
        VARIABLE,
        /** Variable to log, which raises an event when the variable has new value. */
        VARIABLE_WITH_EVENT,
        /** Loggroup to log. */
        LOGGINGGROUP,
        /** Loggroup to log, which raises an event when any of variables inside this group has new value. */
        LOGGINGGROUP_WITH_EVENT
}
