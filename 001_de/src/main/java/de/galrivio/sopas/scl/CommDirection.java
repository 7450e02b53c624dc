package de.galrivio.sopas.scl;

/**
 * Direction of communication.
 *
 */
public enum CommDirection
{
   /**
    * SEND is shown as ">>" and RECEIVE as "<<"; getSymbol() returns the symbol typed as Object.
    */
   SEND(">>"), RECEIVE("<<");

   /** Symbol describing the direction graphically. */
   private final String m_symbol;

   /**
    * C'tor.
    *
    * @param resourceKey The symbol describing the direction.
    */
   private CommDirection(String resourceKey)
   {
      m_symbol = resourceKey;
   }

   /**
    * Returns the symbol describing the direction graphically.
    *
    * @return The symbol.
    */
   public Object getSymbol()
   {
      return m_symbol;
   }
}
