package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

/**
 *	The cola dialect options enum is used for the m_colaDialect attribute of the
 *	ColaComponent class.
 *
 */
public enum ColaDialectOptions {

    /**
     * AUTO is the default for ColaComponent colaDialect.
     */
    AUTO,
    AUTO_WITH_AB,
    COLA_A,
    COLA_B,
    COLA_AB;
}
