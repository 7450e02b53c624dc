/*
 * Builds ColaMappers that always emit one fixed value. Each method checks the value's range when
 * the mapper is built, so a bad constant fails while a catalog is being constructed rather than
 * later during a visit. The checked value is then wrapped in a constant producer and passed to the
 * matching ColaMapper factory.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

/**
* Short-hand functions to produce ColaMappers.
*/
public class StubMapper
{
   /**
    * Both bounds are inclusive; a value outside them throws a RuntimeException whose message gives
    * the value and the range.
    */
   private static void assertValidRange(int value, int rangeMin, int rangeMax)
   {
      if (value<rangeMin || value>rangeMax)
      {
         String m = new StringBuilder("Bad int value ").append(value).append(
               " to convert to type range [").append(rangeMin).append(", ")
               .append(rangeMax).append("]").toString();
         throw new RuntimeException(m);
      }
   }

   /**
    * The long overload covers ranges that do not fit in an int, such as the unsigned 32-bit bound
    * used by uDInt.
    */
   private static void assertValidRange(long value, long rangeMin, long rangeMax)
   {
      if (value<rangeMin || value>rangeMax)
      {
         String m = new StringBuilder("Bad long value ").append(value).append(
               " to convert to type range [").append(rangeMin).append(", ")
               .append(rangeMax).append("]").toString();
         throw new RuntimeException(m);
      }
   }

   /**
   * Helper function to reduce visual noise.
   */
   private static <T> ColaMapper.IProducer<T> constProd(final T t)
   {
      return ColaMapper.constantProducer(t);
   }


   /**
    * Return an int of valid range -128 .. 127, with a constant value.
    */
   public static IColaMapper sInt(final int value)
   {
      // The check runs before the narrowing cast: sInt(127) becomes byte 127, while sInt(200)
      // throws instead of wrapping around to -56.
      assertValidRange(value, -128, 127);
      return ColaMapper.sInt(constProd((byte)value));
   }

   public static IColaMapper boolX(final boolean value)
   {
      return ColaMapper.boolX(constProd(value));
   }

   public static IColaMapper uInt(final int value)
   {
      // Accepts 0 to 65535, the 16-bit unsigned range; for example, uInt(70000) throws.
      assertValidRange(value, 0, 65535);
      return ColaMapper.uInt(constProd(value));
   }

   public static IColaMapper uDInt(final long value)
   {
      // 4294967295 is 2^32 - 1, so any value that fits in 32 unsigned bits passes and 4294967296
      // throws.
      assertValidRange(value, 0, 4294967295L);
      return ColaMapper.uDInt(constProd(value));
   }

   public static IColaMapper lInt(final long value)
   {
      // There is no range check here because every long is accepted.
      return ColaMapper.lInt(constProd(value));
   }
   
   public static IColaMapper enumX(int width, int value)
   {
      // The largest value that fits in width bits: width 4 gives 15 and width 2 gives 3, so
      // enumX(2, 4) throws.
      final int l_max = (1 << width) - 1;
      assertValidRange(value, 0, l_max);
      return ColaMapper.enumX(width, constProd(value));
   }

   public static IColaMapper flexStr(String string)
   {
      return ColaMapper.flexStr(constProd(string));
   }

   public static IColaMapper fixedStr(String string, int maxLength)
   {
      return ColaMapper.fixedStr(constProd(string), maxLength);
   }

   public static IColaMapper lReal(double value)
   {
      return ColaMapper.lReal(constProd(value));
   }

   public static IColaMapper bool(boolean value)
   {
      return ColaMapper.bool(constProd(value));
   }

}
