/*
 * Answers an access-mode request with True only when the argument buffer equals one of two fixed
 * argument buffers, and with False otherwise. The static block builds all four buffers once with
 * the OD transformer, reusing a single context. For each buffer it sets the target, value and
 * type, then serializes, so the mode value and the password follow each other in the same buffer.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerContext;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * {@link IStandardMethod} implementation of the OD method SetAccessMode
 * <p>
 * Returns True for the maintenance (mode 2) and service (mode 4) argument
 * sets with their passwords, False otherwise.
 * </p> 
 */
final class MthSetAccessMode implements IStandardMethod
{

    private static final ByteBuffer ARGS_MAINTENANCE;
    private static final ByteBuffer ARGS_SERVICE;
    private static final ByteBuffer RET_TRUE;
    private static final ByteBuffer RET_FALSE;
    static {
        /*
         * use ODTransformer to get args and return buffers
         */
        IByteArrayTransformer transformer = new TransformerFactory().createODTransformer();
        // The shared context means each serialize call uses only the buffer, value and type set
        // before it, so these setters must precede every serialize call.
        TransformerContext context = new TransformerContext();
        ISIntType newModeType = new SIntType.Builder().build();
        IUDIntType passwordType = new UDIntType.Builder().build();
        IBooleanType boolType = new BooleanType.Builder().build();
        
        ARGS_MAINTENANCE = new ByteBuffer();
        /*
         * prepare ARGS_MAINTENANCE buffer
         */
        context.setBuffer(ARGS_MAINTENANCE);
        context.setByteValue((byte)2);
        context.setType(newModeType);
        transformer.serialize(context);
        // Password 0 is serialized as UDInt right after the mode value in the same buffer.
        context.setLongValue(0L);
        context.setType(passwordType);
        transformer.serialize(context);

        /*
         * make ARGS_SERVICE similar to ARGS_MAINTENANCE
         */
        ARGS_SERVICE = new ByteBuffer();
        context.setBuffer(ARGS_SERVICE);
        context.setByteValue((byte)4);
        context.setType(newModeType);
        transformer.serialize(context);
        // Fixed password of the service argument set, encoded the same way as the maintenance one.
        context.setLongValue(3276075989L);
        context.setType(passwordType);
        transformer.serialize(context);
        
        /*
         * prepare return buffer
         */
        RET_FALSE = new ByteBuffer();
        context.setBuffer(RET_FALSE);
        context.setBooleanValue(false);
        context.setType(boolType);
        transformer.serialize(context);
        /*
         * prepare return buffer
         */
        RET_TRUE = new ByteBuffer();
        context.setBuffer(RET_TRUE);
        context.setBooleanValue(true);
        context.setType(boolType);
        transformer.serialize(context);
        
    }

    /**
     * args are compared whole against the prepared buffers, so another mode, another password or
     * extra bytes all yield False. The returned buffers are shared static instances.
     */
    public ByteBuffer invoke(ByteBuffer args)
    {
        if(!args.equals(ARGS_MAINTENANCE) && !args.equals(ARGS_SERVICE))
        {
            return RET_FALSE;
        }
        return RET_TRUE;
    }

}
