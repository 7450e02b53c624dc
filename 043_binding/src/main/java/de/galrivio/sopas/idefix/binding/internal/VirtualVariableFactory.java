/*
 * Creates virtual variables whose initial and default values come from node Suppliers rather than
 * fixed nodes. Each create...Variable method pairs a name with a Supplier from the matching
 * create...Node helper. Every call to that Supplier builds a fresh basic type from the captured
 * default, range or choice arguments and asks a new NodeFactory for a node of that type. Checked
 * DAExceptions from type building or node creation leave the Supplier as RuntimeExceptions, so
 * they surface when VirtualVariable's constructor or createDefaultValue() calls get().
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXVirtualVariable;
import de.galrivio.sopas.idefix.binding.api.IDFXVirtualVariableFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.Enum16Type;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

import java.math.BigInteger;
import java.util.function.Supplier;

/** Factory to create virtual Variables. */
public class VirtualVariableFactory implements IDFXVirtualVariableFactory
{

   /**
    * The boolean variable takes only a default and no range; VirtualVariable's constructor invokes
    * the Supplier once right away for the initial value.
    */
   @Override
   public IDFXVirtualVariable createBoolVariable(String name, boolean defaultValue)
   {
      return new VirtualVariable(name, createBoolNode(defaultValue));
   }

   /**
    * Signed variants take default, min and max in the Java type named by the signature, here byte;
    * no check that min <= default <= max is made in this class.
    */
   @Override
   public IDFXVirtualVariable createSIntVariable(String name, byte defaultValue, byte minValue, byte maxValue)
   {
      return new VirtualVariable(name, createSIntNode(defaultValue, minValue, maxValue));
   }

   /**
    * Unlike createSIntVariable, this U-prefixed variant takes short arguments, the next wider Java
    * type; the same step up holds for UInt with int, UDInt with long and ULInt with BigInteger.
    */
   @Override
   public IDFXVirtualVariable createUSIntVariable(String name, short defaultValue, short minValue, short maxValue)
   {
      return new VirtualVariable(name, createUSIntNode(defaultValue, minValue, maxValue));
   }

   @Override
   public IDFXVirtualVariable createIntVariable(String name, short defaultValue, short minValue, short maxValue)
   {
      return new VirtualVariable(name, createIntNode(defaultValue, minValue, maxValue));
   }

   @Override
   public IDFXVirtualVariable createUIntVariable(String name, int defaultValue, int minValue, int maxValue)
   {
      return new VirtualVariable(name, createUIntNode(defaultValue, minValue, maxValue));
   }

   @Override
   public IDFXVirtualVariable createDIntVariable(String name, int defaultValue, int minValue, int maxValue)
   {
      return new VirtualVariable(name, createDIntNode(defaultValue, minValue, maxValue));
   }

   @Override
   public IDFXVirtualVariable createUDIntVariable(String name, long defaultValue, long minValue, long maxValue)
   {
      return new VirtualVariable(name, createUDIntNode(defaultValue, minValue, maxValue));
   }

   @Override
   public IDFXVirtualVariable createLIntVariable(String name, long defaultValue, long minValue, long maxValue)
   {
      return new VirtualVariable(name, createLIntNode(defaultValue, minValue, maxValue));
   }

   /**
    * The BigInteger arguments are captured by reference and reused for every node the Supplier
    * builds; none is checked for null here.
    */
   @Override
   public IDFXVirtualVariable createULIntVariable(String name, BigInteger defaultValue, BigInteger minValue, BigInteger maxValue)
   {
      return new VirtualVariable(name, createULIntNode(defaultValue, minValue, maxValue));
   }

   /**
    * Real takes float bounds and LReal double bounds; both are passed unchanged to their type
    * builders.
    */
   @Override
   public IDFXVirtualVariable createRealVariable(String name, float defaultValue, float minValue, float maxValue)
   {
      return new VirtualVariable(name, createRealNode(defaultValue, minValue, maxValue));
   }

   @Override
   public IDFXVirtualVariable createLRealVariable(String name, double defaultValue, double minValue, double maxValue)
   {
      return new VirtualVariable(name, createLRealNode(defaultValue, minValue, maxValue));
   }

   /**
    * The enum's constants become the choices and the default's ordinal becomes the default value,
    * all computed inside each get() call.
    */
   @Override
   public <T extends Enum<T>> IDFXVirtualVariable createEnumVariable(String name, Class<T> enumClass, T defaultValue)
   {
      return new VirtualVariable(name, createEnumNode(enumClass, defaultValue));
   }

   /**
    * maxLength goes to the string type builder's constructor and isFixedLength to its fixedLength
    * option.
    */
   @Override
   public IDFXVirtualVariable createStringVariable(String name, String defaultValue, int maxLength, boolean isFixedLength)
   {
      return new VirtualVariable(name, createStringNode(defaultValue, maxLength, isFixedLength));
   }

   /**
    * Public and static; of the other node helpers only createEnumNode is also public, and that one
    * needs an instance.
    */
   public static Supplier<IDANode> createBoolNode(boolean defaultValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            // Supplier.get() cannot throw checked exceptions, hence this try block and the wrap
            // below.
            try
            {
               // The boolean type is built with only its default and then wrapped in a
               // BasicTypeType, which is the type the NodeFactory receives.
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new BooleanType.Builder() //
                           .defaultValue(defaultValue) //
                           .build() //
                     ).build();
               // A new type and a new NodeFactory per call mean two get() calls yield two separate
               // nodes, so each default value is a node of its own.
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               // The DAException stays attached as the cause, so callers catching RuntimeException
               // can still inspect it.
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * Each numeric helper repeats the boolean pattern, adding minValue and maxValue next to
    * defaultValue on its own type builder.
    */
   private static Supplier<IDANode> createSIntNode(byte defaultValue, byte minValue, byte maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new SIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * The short arguments go straight into the USInt builder, with no narrowing or range check in
    * this class.
    */
   private static Supplier<IDANode> createUSIntNode(short defaultValue, short minValue, short maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new USIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   private static Supplier<IDANode> createIntNode(short defaultValue, short minValue, short maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new IntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * Same shape with int arguments for UInt, matching the widths of createUIntVariable.
    */
   private static Supplier<IDANode> createUIntNode(int defaultValue, int minValue, int maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new UIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   private static Supplier<IDANode> createDIntNode(int defaultValue, int minValue, int maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new DIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * long arguments for UDInt, matching the widths of createUDIntVariable.
    */
   private static Supplier<IDANode> createUDIntNode(long defaultValue, long minValue, long maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new UDIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   private static Supplier<IDANode> createLIntNode(long defaultValue, long minValue, long maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new LIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * A null BigInteger is captured as is and only reaches the builder when get() runs, not when
    * the Supplier is created.
    */
   private static Supplier<IDANode> createULIntNode(BigInteger defaultValue, BigInteger minValue, BigInteger maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new ULIntType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * Float bounds for Real; no NaN check and no ordering check of min against max is made here.
    */
   private static Supplier<IDANode> createRealNode(float defaultValue, float minValue, float maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new RealType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * Double bounds for LReal, otherwise identical to createRealNode.
    */
   private static Supplier<IDANode> createLRealNode(double defaultValue, double minValue, double maxValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new LRealType.Builder() //
                           .defaultValue(defaultValue) //
                           .minValue(minValue) //
                           .maxValue(maxValue) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * Public but not static, unlike the other helpers, though it reads only its arguments and no
    * instance state.
    */
   public <T extends Enum<T>> Supplier<IDANode> createEnumNode(Class<T> enumClass, T defaultValue)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               Enum16Type.Builder l_builder = new Enum16Type.Builder();
               // Runs on every get(), so a null default fails here with a NullPointerException,
               // which is not caught because only DAException is handled.
               l_builder.defaultValue(defaultValue.ordinal());
               // getEnumConstants() returns the constants in declaration order, so for an enum
               // {OFF, ON} with default ON the builder gets default 1 and the choices OFF=0 and
               // ON=1.
               for (final T l_enumConstant : enumClass.getEnumConstants())
               {
                  // Each choice pairs the constant's name with its ordinal, the same number used
                  // for the default above.
                  l_builder.choice(new ChoiceType.Builder(l_enumConstant.name(), l_enumConstant.ordinal()).build());
               }
               // The finished Enum16Type is wrapped in a BasicTypeType like the other types before
               // a node is created.
               BasicTypeType l_type = new BasicTypeType.Builder(l_builder.build()).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               // Wrapped like every other helper, so type errors surface from get() as unchecked
               // exceptions.
               throw new RuntimeException(e);
            }
         }
      };
   }

   /**
    * Builds a string type of the given maximum length, with the default text and the fixed-length
    * flag set on the builder; the default's length is not compared with maxLength here.
    */
   private static Supplier<IDANode> createStringNode(String defaultValue, int maxLength, boolean isFixedLength)
   {
      return new Supplier<IDANode>()
      {
         @Override
         public IDANode get()
         {
            try
            {
               BasicTypeType l_type = new BasicTypeType.Builder( //
                     new StringType.Builder(maxLength) //
                           .defaultValue(defaultValue) //
                           .fixedLength(isFixedLength) //
                           .build() //
                     ).build();
               NodeFactory l_nodeFactory = new NodeFactory();
               return l_nodeFactory.createNode(l_type);
            }
            catch (DAException e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

}
