package de.galrivio.sopas.scl;

/**
 * Enumeration describing the anticipated and required bandwith of an object.
 *
 */
public final class CommunicationLoadClassification
{
   /** Impact on communication: Simple. */
   public static final CommunicationLoadClassification SIMPLE = new CommunicationLoadClassification("Simple");

   /** Impact on communication: Complex. */
   public static final CommunicationLoadClassification COMPLEX = new CommunicationLoadClassification("Complex");

   /** Impact on communication: Undefined. */
   public static final CommunicationLoadClassification UNDEFINED = new CommunicationLoadClassification("Undefined");

   /** The name (representation) of the classification. */
   private final String m_name;

   /**
    * C'tor.
    *
    * @param name The name (representation) of the classification.
    */
   private CommunicationLoadClassification(String name)
   {
      // The private constructor limits instances to the three constants, so they can be compared
      // with ==; toString() returns the name given here.
      m_name = name;
   }

   /**
    * Text representation of the classification.
    *
    * @return Text representation of the classification.
    */
   @Override
   public String toString()
   {
      return m_name;
   }
}
