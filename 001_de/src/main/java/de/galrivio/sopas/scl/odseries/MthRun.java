package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * {@link IStandardMethod} implementation of the OD method Run.
 */
final class MthRun implements IStandardMethod
{

    /**
     * Shared instance returned to every caller, whatever the args; callers must not modify it.
     */
    private static final ByteBuffer RET_TRUE;
    static {
        RET_TRUE = new ByteBuffer();
        RET_TRUE.append("True".getBytes());
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.odseries.IStandardMethod#invoke(de.galrivio.sopas.utils.ByteBuffer)
     */
    public ByteBuffer invoke(ByteBuffer args)
    {
        /*
         * This implementation always returns True.
         * 
         */
        return RET_TRUE;
    }

}
