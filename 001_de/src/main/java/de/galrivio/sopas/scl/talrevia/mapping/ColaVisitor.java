/*
 * Adapts a TalreviaMiniSerializer to the IColaVisitor interface so that a mapper tree can be
 * played into a serializer. Each visitor method forwards its argument unchanged to one serializer
 * method and adds no logic of its own. Every mapper that accepts the same adapter therefore writes
 * into the same serializer, in the order the visits happen.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

import de.galrivio.sopas.serializer.trafo.TalreviaMiniSerializer;

/**
* Wrap over the TalreviaMiniSerializer, so that ColaMapper can use it to store the information.
*/
public final class ColaVisitor
{
   /**
    * Each call creates a new adapter around the given serializer; the adapter keeps no state of
    * its own, so all output ends up in the serializer.
    */
   public static IColaMapper.IColaVisitor wrap(TalreviaMiniSerializer serializer)
   {
      return new Serializer2ColaVisitor(serializer);
   }

   private static class Serializer2ColaVisitor implements IColaMapper.IColaVisitor
   {
      /**
       * All visitor calls write here; the field is final, so one adapter is bound to one
       * serializer for its whole life.
       */
      private final TalreviaMiniSerializer m_serializer;

      Serializer2ColaVisitor(TalreviaMiniSerializer serializer)
      {
         this.m_serializer = serializer;
      }

      @Override
      public void beginXByte()
      {
         // Opens the bit-field group that later addBoolX and addEnumX calls fill and
         // addXByteAsDWord ends.
         m_serializer.beginXByte();
      }

      @Override
      public void addXByteAsDWord()
      {
         m_serializer.appendXByteAsDWord();
      }

      @Override
      public void addUnsignedShortInt(short v)
      {
         m_serializer.appendUSInt(v);
      }

      @Override
      public void addUnsignedInt(int v)
      {
         m_serializer.appendUInt(v);
      }

      @Override
      public void addShortInt(byte v)
      {
         m_serializer.appendSInt(v);
      }

      @Override
      public void addFlexString(String string)
      {
         m_serializer.appendFlexString(string);
      }

      @Override
      public void addEnumX(final int width, final int value)
      {
         // Forwards to addEnumX rather than to an append method; addBoolX below follows the same
         // naming on the serializer side.
         m_serializer.addEnumX(width, value);
      }

      @Override
      public void addBoolX(boolean v)
      {
         m_serializer.addBoolX(v);
      }

      @Override
      public void addBool(boolean v)
      {
         m_serializer.appendBool(v);
      }

      @Override
      public void addLongInt(final long value)
      {
         m_serializer.appendLInt(value);
      }

      @Override
      public void addUDInt(Long value)
      {
         // The value arrives boxed as a Long, as the visitor interface declares, and is passed on
         // as is.
         m_serializer.appendUDInt(value);
      }

      @Override
      public void addFixedString(final String value, final int maxLength)
      {
         m_serializer.appendFixedString(value, maxLength);
      }

      @Override
      public void addLReal(double value)
      {
         m_serializer.appendLReal(value);
      }
   }
}
