/*
 * Boolean value within the XByteValue family, kept as two shared instances so callers reuse
 * TRUE_INSTANCE or FALSE_INSTANCE.
 */
package de.galrivio.sopas.serializer.trafo;

final class BoolXValue extends XByteValue
{
   private boolean m_value;

   static final BoolXValue TRUE_INSTANCE = new BoolXValue(true);
   static final BoolXValue FALSE_INSTANCE = new BoolXValue(false);

   private BoolXValue(boolean value)
   {
      m_value = value;
   }

   @Override
   public boolean isBoolX()
   {
      return true;
   }

   @Override
   public boolean getBoolX()
   {
      return m_value;
   }

   @Override
   public String toString()
   {
      return new StringBuffer().append(getBoolX()).toString();
   }

   @Override
   public boolean equals(Object obj)
   {
      if(obj instanceof BoolXValue && getBoolX() == ((BoolXValue)obj).getBoolX())
         return true;
      else
         return false;
   }

   /**
    * Returns 1 or 0, so values that equals treats as equal, judged by the boolean alone, share a
    * hash code.
    */
   @Override
   public int hashCode()
   {
      return m_value ? 1 : 0;
   }

}
