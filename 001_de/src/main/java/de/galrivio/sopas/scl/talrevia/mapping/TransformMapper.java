/*
 * Builds producers and ColaMappers that read a named GenApi value each time the mapper is visited,
 * so the emitted values follow the current GenApi state. Each producer wraps one typed GenApi
 * getter. Each mapper method combines a producer with the ColaMapper factory that matches the
 * value's type. Enumerations are emitted as their label string, and intOrStrAsFlexStr picks its
 * conversion from the value's type at read time.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

import de.galrivio.sopas.scl.talrevia.IGenApi;

import org.talrevia.genapi.EInterfaceType;

/**
* Produce ColaMappers for current GenApi values.
*/
public class TransformMapper
{
   /**
    * Reads the string value each time getValue is called, not once when the producer is built.
    */
   public static ColaMapper.IProducer<String> stringProd(final IGenApi genApi, final String gicName)
   {
      return new ColaMapper.IProducer<String>()
      {
         @Override
         public String getValue()
         {
            return genApi.getStringValue(gicName);
         }
      };
   }

   public static IColaMapper flexStr(final IGenApi genApi, final String gicName)
   {
      return ColaMapper.flexStr(stringProd(genApi, gicName)); 
   }

   public static ColaMapper.IProducer<Long> intProd(final IGenApi genApi, final String gicName)
   {
      return new ColaMapper.IProducer<Long>()
      {
         @Override
         public Long getValue()
         {
            // Boxes the GenApi integer as a Long, which lInt then passes to the visitor as a long
            // int.
            return new Long(genApi.getIntegerValue(gicName));
         }
      };
   }

   public static IColaMapper lInt(final IGenApi genApi, final String gicName)
   {
      return ColaMapper.lInt(intProd(genApi, gicName)); 
   }

   public static ColaMapper.IProducer<Double> floatProd(final IGenApi genApi, final String gicName)
   {
      return new ColaMapper.IProducer<Double>()
      {
         @Override
         public Double getValue()
         {
            // Boxes the GenApi double for lReal; like the other producers, it reads the value
            // again on every visit.
            return new Double(genApi.getDoubleValue(gicName));
         }
      };
   }

   public static IColaMapper lReal(final IGenApi genApi, final String gicName)
   {
      return ColaMapper.lReal(floatProd(genApi, gicName)); 
   }

   public static ColaMapper.IProducer<String> enumProd(final IGenApi genApi, final String gicName)
   {
      return new ColaMapper.IProducer<String>()
      {
         @Override
         public String getValue()
         {
            return genApi.getEnumLabel(gicName);
         }
      };
   }

   /**
    * Despite the method name, the label is emitted as a flex string through enumProd, not as an
    * enumX bit field.
    */
   public static IColaMapper enum16(final IGenApi genApi, final String gicName)
   {
      return ColaMapper.flexStr(enumProd(genApi, gicName)); 
   }
   
   public static ColaMapper.IProducer<Boolean> boolProd(final IGenApi genApi, final String gicName)
   {
      return new ColaMapper.IProducer<Boolean>()
      {
         @Override
         public Boolean getValue()
         {
            // Boxes the GenApi boolean for bool, which emits a full bool value rather than a boolX
            // bit.
            return new Boolean(genApi.getBooleanValue(gicName));
         }
      };
   }

   public static IColaMapper bool(final IGenApi genApi, final String gicName)
   {
      return ColaMapper.bool(boolProd(genApi, gicName)); 
   }

   /**
    * Package-private: it is reached only through intOrStrAsFlexStr in this package.
    */
   static ColaMapper.IProducer<String> intOrStrAsStrProd(final IGenApi genApi, final String gicName)
   {
      return new ColaMapper.IProducer<String>()
      {
         @Override
         public String getValue()
         {
            // The type is looked up on every read, so the conversion follows whatever type GenApi
            // reports at that moment.
            final EInterfaceType t = genApi.getValueType(gicName);
            switch (t)
            {
            case EIInteger:
               // Integers are turned into text by string concatenation; for example, 42 becomes
               // "42".
               return "" + genApi.getIntegerValue(gicName);
            case EIString:
               return genApi.getStringValue(gicName);
            // Any type other than integer or string throws a RuntimeException during the visit,
            // naming both the type and the gic name.
            default:
               throw new RuntimeException(new StringBuilder(
                     "Can not convert from type ").append(t).append(
                     " to string, for talrevia value with name '").append(gicName).append("'")
                     .toString());
            }
         }
      };
   }

   public static IColaMapper intOrStrAsFlexStr(final IGenApi genApi, final String gicName)
   {
      return ColaMapper.flexStr(intOrStrAsStrProd(genApi, gicName));
   }
}
