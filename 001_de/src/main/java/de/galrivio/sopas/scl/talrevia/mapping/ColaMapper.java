/*
 * Builds IColaMapper objects that each pass values to an IColaVisitor when accept is called. A
 * leaf mapper calls its IProducer inside accept, not when the mapper is built, so each visit can
 * emit a different value. It hands that value to the single visitor method that matches its type.
 * seq and repeat combine mappers into larger structures and visit their children in order.
 * beginXByte and xByteAsDWord emit markers that carry no value, which lets a caller place boolX
 * and enumX fields between them.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

public class ColaMapper
{
   /**
    * The producer returns the same captured reference on every getValue call, so the value never
    * changes between visits; StubMapper builds all of its constants this way.
    */
   public static <T> IProducer<T> constantProducer(final T value)
   {
      return new IProducer<T>()
      {
         @Override
         public T getValue()
         {
            return value;
         }
      };
   }

   public static IColaMapper flexStr(final IProducer<String> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            // The producer is queried again on each accept, so a mapper built once reports the
            // current value every time it is visited.
            visitor.addFlexString(producer.getValue());
         }
      };
   }

   public static IColaMapper sInt(final IProducer<Byte> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            // The boxed Byte is unboxed for the visitor call, so a producer that returns null
            // makes accept throw NullPointerException; the other primitive-typed leaves behave the
            // same way.
            visitor.addShortInt(producer.getValue());
         }
      };
   }

   public static IColaMapper usInt(final IProducer<Short> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addUnsignedShortInt(producer.getValue());
         }
      };
   }

   public static IColaMapper uInt(final IProducer<Integer> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addUnsignedInt(producer.getValue());
         }
      };
   }

   public static IColaMapper beginXByte()
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            // Emits only a marker with no value; the boolX and enumX calls that follow it in a seq
            // are the fields it frames.
            visitor.beginXByte();
         }
      };
   }

   public static IColaMapper boolX(final IProducer<Boolean> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addBoolX(producer.getValue());
         }
      };
   }

   public static IColaMapper bool(final IProducer<Boolean> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addBool(producer.getValue());
         }
      };
   }

   public static IColaMapper enumX(final int width, final IProducer<Integer> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            // The width is fixed when the mapper is built, while the value is read from the
            // producer on each visit.
            visitor.addEnumX(width, producer.getValue());
         }
      };
   }

   public static IColaMapper xByteAsDWord()
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            // Emits the closing counterpart to beginXByte; seq callers place it after the bit
            // fields it closes.
            visitor.addXByteAsDWord();
         }
      };
   }

   /**
    * Visits children in argument order, so seq(a, b) emits everything from a before anything from
    * b; calling it with no arguments gives a mapper that emits nothing.
    */
   public static IColaMapper seq(final IColaMapper... mappers)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            for (IColaMapper mapper : mappers)
            {
               mapper.accept(visitor);
            }
         }
      };
   }

   /**
    * Visits the same mapper instance repeatedly: repeat(16, m) calls m.accept 16 times in a row,
    * and a times value of zero or less emits nothing.
    */
   public static IColaMapper repeat(final int times, final IColaMapper mapper)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            for (int i = 0; i < times; i++)
            {
               mapper.accept(visitor);
            }
         }
      };
   }

   public static IColaMapper lInt(final IProducer<Long> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addLongInt(producer.getValue());
         }
      };
   }

   public static IColaMapper uDInt(final IProducer<Long> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addUDInt(producer.getValue());
         }
      };
   }

   public static IColaMapper fixedStr(final IProducer<String> producer, final int maxLength)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            // maxLength is passed unchanged to the visitor together with the string read on this
            // visit.
            visitor.addFixedString(producer.getValue(), maxLength);
         }
      };
   }

   public static IColaMapper lReal(final IProducer<Double> producer)
   {
      return new IColaMapper()
      {
         @Override
         public void accept(IColaVisitor visitor)
         {
            visitor.addLReal(producer.getValue());
         }
      };
   }

   /**
    * A supplier of the value a leaf mapper emits; both constant and live GenApi producers
    * implement it.
    */
   public static interface IProducer<T>
   {
      T getValue();
   }

}
