package de.galrivio.sopas.div06.firmwareupdate.model;

/**
 * Combination of the Status and an Integer.
 */
public interface IEraseProgress {

    /** @return a value between <code>0</code> and <code>100</code>. */
    int getPercent();

    /** Result of a Progress request. */
    Status getStatus();
}
