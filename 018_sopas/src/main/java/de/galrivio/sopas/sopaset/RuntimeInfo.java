package de.galrivio.sopas.sopaset;

/**
 * Holds process-wide runtime state: the one-time ET mode and the JVM bitness.
 */
public class RuntimeInfo {

    public static final String JAVA_VERSION_EXPECTED = "1.8.0_392";

    /**
     * Mode of ET runtime.<p>
     * <ul>
     *   <li>Swing: User interface has been integrated.
     *   <li>Opc: User interface is disabled. OPC is running in background.
     *   <li>Scu: User interface and OPC are disabled. SCU is running in background.
     *   <li>UnitTest: mode set by Unit test
     * </ul>
     *
     */
    public static final Mode MODE_SWING = new Mode("Swing");
    public static final Mode MODE_OPC = new Mode("Opc");
    public static final Mode MODE_SCU = new Mode("Scu");
    public static final Mode MODE_UNITTEST = new Mode("UnitTest");

    /**
     * Read once at class load; null if the JVM does not provide this property.
     */
    private static final String BITNESS = System.getProperty("sun.arch.data.model");

    /**
     * Mode member variable. Can be OPC, Swing, Scu or UnitTest
     */
    private static Mode ms_mode;

    /**
     *
     *
     * @return
     *   Current ET {@link Mode}.
     * @throws RuntimeException If called before ET is initialized.
     */
    public static Mode getMode() {
        // Callers that may run before initialization should check isInitialized() first.
        if (ms_mode == null) {
            throw new RuntimeException("RuntimeInfo is not initialized yet.");
        }
        return ms_mode;
    }

    /**
     *
     *
     * @return
     *   True, if the ET {@link Mode} has been set.
     */
    public static boolean isInitialized() {
        if (ms_mode != null) {
            return true;
        }
        return false;
    }

    /**
     * Sets ET {@link Mode}.<p>
     * <b>However setting the mode is only allowed one time.</b>
     *
     * @param mode ET {@link Mode}
     */
    public static void setMode(Mode mode) {
        // Only the first non-null mode is kept. Passing null leaves it unset, so a later call
        // still succeeds.
        if (ms_mode == null) {
            ms_mode = mode;
        } else {
            throw new RuntimeException("It is not allowed to call this method more than once.");
        }
    }

    /**
     *
     *
     * @return
     *   True, if ET runs in 64 bit.
     * @throws RuntimeException
     *   If bitness could not be determined.
     */
    public static boolean is64bit() {
        // A null BITNESS makes this call throw NullPointerException.
        if (BITNESS.equals("64")) {
            return true;
        }
        return false;
    }

    /**
     *
     *
     * @return
     *   True, if ET runs in 32 bit.
     * @throws RuntimeException
     *   If bitness could not be determined.
     */
    public static boolean is32bit() {
        // A null BITNESS makes this call throw NullPointerException.
        if (BITNESS.equals("32")) {
            return true;
        }
        return false;
    }

    /**
     *
     *
     * @return
     *   Bitness of current ET runtime, or null if it could not be determined.
     */
    public static String getBitness() {
        return BITNESS;
    }

    public static final class Mode {
        private final String m_name;

        private Mode(String name) {
            m_name = name;
        }

        String getName() {
            return m_name;
        }

        @Override
        public String toString() {
            return getName();
        }

    }
}
