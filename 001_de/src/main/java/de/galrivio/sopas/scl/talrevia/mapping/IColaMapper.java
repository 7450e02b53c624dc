package de.galrivio.sopas.scl.talrevia.mapping;

/**
* A system that converts between GenApi values and COLA-2 commands.
* Two directions, set from Talrevia to Serializer, and vice versa.
*/
public interface IColaMapper
{

   /**
    * Pushes this mapper's fields to the visitor in wire order. A mapper may be accepted any number
    * of times.
    */
   void accept(IColaVisitor visitor);

   /**
   * Interface to operate a COLA-2 visitor.
   * The visitor pattern is used to support two directions of the mapping.
   */
   public static interface IColaVisitor
   {
      void addFlexString(String string);

      void addShortInt(byte v);

      void addUnsignedShortInt(short v);

      void addUnsignedInt(int v);

      void beginXByte();

      void addBoolX(boolean v);

      void addBool(boolean v);

      void addEnumX(int width, int value);

      void addXByteAsDWord();

      void addLongInt(long value);

      void addFixedString(String value, int maxLength);

      /**
       * The only method taking a boxed value, so null can reach the implementation.
       */
      void addUDInt(Long value);

      void addLReal(double value);

   }

}
