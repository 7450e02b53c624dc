package de.galrivio.sopas.framework.common;

/**
 * Fixed set of download modes. Instances compare only by their int value, so equals, hashCode and
 * intValue always agree.
 */
public final class DownloadMode {

    /** the download mode which refers to an immediate download on parameter change */
    private static final int MODE_IMMEDIATE = 0;

    /** the download mode which refers to "on demand" download, e.g user explicitly has to download parameters */
    private static final int MODE_ON_DEMAND = 1;

    public static final DownloadMode IMMEDIATE = new DownloadMode(MODE_IMMEDIATE);

    public static final DownloadMode ON_DEMAND = new DownloadMode(MODE_ON_DEMAND);

    public static final DownloadMode DEFAULT = IMMEDIATE;

    private int m_mode;

    /**
     * The class is final and this constructor is not public, so any further instance can only be
     * created within this package.
     */
    protected DownloadMode(int mode)
    {
        m_mode = mode;
    }

    /**
     * Returns the downloadmode as int
     * @return int value for download mode
     */
    public int intValue()
    {
        return m_mode;
    }

    /**
     * This is consistent with equals, which compares only the mode value.
     */
    @Override
    public int hashCode()
    {
        return m_mode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DownloadMode)
        {
            return ((DownloadMode) obj).intValue() == intValue();
        }
        else
        {
            return false;
        }
    }

    @Override
    /**
     * Returns the download mode as a printable string
     * @return printable string of the current download mode
     */
    public String toString()
    {
        switch (intValue())
        {
            case MODE_IMMEDIATE:
                return "DownloadImmediate";
            case MODE_ON_DEMAND:
                return "DownloadOnDemand";
            default:
                return "undefined";
        }
    }

    /**
     * Converts an download mode string to the corresponding downloadmode object
     * @param aString downloadmode string
     * @return DownloadMode object corresponding to the string or <code>null</code> if the String is unknown
     */
    public static DownloadMode parseString(final String aString)
    {
        // Matching ignores case, and toString output parses back to the same constant. Unknown
        // text and null both give null.
        if ("DownloadImmediate".equalsIgnoreCase(aString))
        {
            return IMMEDIATE;
        }
        else if ("DownloadOnDemand".equalsIgnoreCase(aString))
        {
            return ON_DEMAND;
        }

        return null;
    }

    /**
     * Returns the download mode which matches the given integer
     *
     * @param aValue
     * @return MODE_IMMEDIATE when the given integer corresponds with the download mode MODE_IMMEDIATE otherwise MODE_ON_DEMAND
     */
    public static DownloadMode fromInt(final int aValue)
    {
        // Every value other than 0, including negative or unknown ones, maps to ON_DEMAND, so
        // unlike parseString this never returns null.
        if (aValue == MODE_IMMEDIATE)
        {
            return IMMEDIATE;
        }

        return ON_DEMAND;
    }
}
