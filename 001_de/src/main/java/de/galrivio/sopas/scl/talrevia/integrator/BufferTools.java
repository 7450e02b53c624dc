/*
 * Converts single values, raw byte arrays and mapper contents to and from byte buffers for the
 * integrators in this package. Every conversion goes through one shared static deserializer or
 * serializer, both built on the transformer from createCola2Transformer. Each method calls init on
 * that shared instance before reading or appending, so results from earlier calls do not carry
 * over.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.scl.talrevia.mapping.ColaVisitor;
import de.galrivio.sopas.scl.talrevia.mapping.IColaMapper;
import de.galrivio.sopas.serializer.trafo.TalreviaMiniDeserializer;
import de.galrivio.sopas.serializer.trafo.TalreviaMiniSerializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.utils.ByteBuffer;

public class BufferTools {
    
    private static final IByteArrayTransformer TRANSFORMER = new TransformerFactory().createCola2Transformer();
    /**
     * Strings are encoded as a variable-length string type with a bound of 1024, both when reading
     * and when writing.
     */
    private static final IStringType FLEX_STRING_1024 = new StringType.Builder(1024).fixedLength(false).build();
    private static final TalreviaMiniDeserializer DESERIALIZER = new TalreviaMiniDeserializer(TRANSFORMER);
    private static final TalreviaMiniSerializer SERIALIZER = new TalreviaMiniSerializer(TRANSFORMER);
    
    public static String buffToStr(ByteBuffer buff) {
        return DESERIALIZER.init(buff).getString(FLEX_STRING_1024);
    }
    
    public static long buffToLInt(ByteBuffer buff) {
        return DESERIALIZER.init(buff).getLInt();
    }
    
    public static int buffToEnum16(ByteBuffer buff) {
        return DESERIALIZER.init(buff).getEnum16();
    }
    
    public static double buffToLReal(ByteBuffer buff) {
        return DESERIALIZER.init(buff).getLReal();
    }
    
    public static boolean buffToBool(ByteBuffer buff) {
        return  DESERIALIZER.init(buff).getBool();
    }
    
    
    public static ByteBuffer strToBuff(String str) {
        return SERIALIZER.init().appendString(str, FLEX_STRING_1024).getData();
    }
    
    public static ByteBuffer lintToBuff(long value) {
        return SERIALIZER.init().appendLInt(value).getData();
    }

    public static ByteBuffer enum16ToBuff(short value) {
        return SERIALIZER.init().appendEnum16(value).getData();
    }

    public static ByteBuffer boolToBuff(boolean value) {
        return SERIALIZER.init().appendBool(value).getData();
    }

    public static ByteBuffer flexBytesToBuff(byte []bs) {
        // The output is a 4-byte length prefix (java.nio buffers default to big-endian) followed
        // by the bytes themselves. For example, 3 input bytes give a 7-byte array that begins 00
        // 00 00 03.
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(4 + bs.length);
		bb.putInt(bs.length);
		bb.put(bs);
		return new ByteBuffer(bb.array());
    }
    
    public static byte[] buffToFlexBytes(byte []bs) {
        // Skips the 4-byte prefix without checking it, so a 7-byte input always yields its last 3
        // bytes. An input shorter than 4 bytes makes the size negative, and Java throws
        // NegativeArraySizeException.
        byte []l_result = new byte[bs.length - 4];
    	System.arraycopy(bs, 4, l_result, 0, l_result.length);
    	return l_result;
    }
    
    public static ByteBuffer mapperToBuff(IColaMapper mapper) {
        if(mapper != null) {
            // The serializer must be reset before the mapper's visitor appends to it. A null
            // mapper returns null instead of an empty buffer.
            SERIALIZER.init();
            mapper.accept(ColaVisitor.wrap(SERIALIZER));
            return SERIALIZER.getData();
        }
        return null;
    }
    
}
