/*
 * Declares one creation method per value kind for virtual variables. Every method takes the
 * variable's name and a default value. Numeric kinds add a minimum and maximum in the Java type
 * listed for that kind, and the enum kind also takes the enum class.
 */
package de.galrivio.sopas.idefix.binding.api;

import java.math.BigInteger;

public interface IDFXVirtualVariableFactory
{
   IDFXVirtualVariable createBoolVariable (String a_variableName, boolean a_defaultValue);
   
   IDFXVirtualVariable createSIntVariable (String a_variableName, byte a_min, byte a_max, byte a_defaultValue);
   IDFXVirtualVariable createUSIntVariable (String a_variableName, short a_min, short a_max, short a_defaultValue);
   /**
    * createIntVariable and createUSIntVariable share the short parameter type, so they differ in
    * the kind of variable created, not in the Java range of their bounds.
    */
   IDFXVirtualVariable createIntVariable (String a_variableName, short a_min, short a_max, short a_defaultValue);
   IDFXVirtualVariable createUIntVariable (String a_variableName, int a_min, int a_max, int a_defaultValue);
   IDFXVirtualVariable createDIntVariable (String a_variableName, int a_min, int a_max, int a_defaultValue);
   IDFXVirtualVariable createUDIntVariable (String a_variableName, long a_min, long a_max, long a_defaultValue);
   IDFXVirtualVariable createLIntVariable (String a_variableName, long a_min, long a_max, long a_defaultValue);
   IDFXVirtualVariable createULIntVariable (String a_variableName, BigInteger a_min, BigInteger a_max, BigInteger a_defaultValue);
   
   IDFXVirtualVariable createRealVariable (String a_variableName, float a_min, float a_max, float a_defaultValue);
   IDFXVirtualVariable createLRealVariable (String a_variableName, double a_min, double a_max, double a_defaultValue);
   
   
   <T extends Enum<T>> IDFXVirtualVariable createEnumVariable (String a_variableName, Class<T> a_enumType, T a_defaultValue);
   /**
    * Besides the default text, takes a length limit and whether an empty string is accepted.
    */
   IDFXVirtualVariable createStringVariable (String a_variableName, String a_defaultValue, int a_maxLength, boolean a_allowEmpty);
}
