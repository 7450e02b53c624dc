package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.DAUserLevel;

/**
 * Wrapper type for all available user levels.
 * <p>
 * Intended to be used in application code instead of duplicating the similar named <code>DAUserLevel</code> from the <code>device-api</code>.
 */
public enum DFXUserLevel
{
   /** Run level. */
   RUN,
   /** Operator level. */
   OPERATOR,
   /** Maintenance level. */
   MAINTENANCE,
   /** Authorized client level. */
   AUTHORIZEDCLIENT,
   /** Service level. */
   SERVICE,
   /** Sick service level. */
   SICKSERVICE,
   /** Production level. */
   PRODUCTION,
   /** Developer level. */
   DEVELOPER;

   
   /** 
    * Converter from the device-api user level to the <code>DFXUserLevel</code>.
    * @param a_userLevel User level enumeration instance of the device-api to be converted.
    * @return Corresponding <code>DFXUserLevel</code> instance.
    * @throws IllegalArgumentException When the given level is <code>READONLY</code>.
    */
   public static DFXUserLevel fromDA (DAUserLevel a_userLevel)
   {
      // Both conversions go by ordinal, so the constants here must keep the order of the
      // DAUserLevel integer values, e.g. RUN is 0 and DEVELOPER is 7. READONLY has no counterpart
      // here and is rejected before it is used as an index.
      if (a_userLevel == DAUserLevel.READONLY)
         throw new IllegalArgumentException ("READONLY is not a valid user level");

      // DAUserLevels are implemented to match the ordinals of DFXUserLevels
      return values ()[a_userLevel.intValue()];
   }
   
   /**
    * Converter to the device-api user level.
    * @param a_userLevel User level enumeration instance to be converted.
    * @return Corresponding <code>DAUserLevel</code> instance.
    */
   public static DAUserLevel toDA (DFXUserLevel a_userLevel)
   {
      // DAUserLevels are implemented to match the ordinals of DFXUserLevels
      return DAUserLevel.fromInteger (a_userLevel.ordinal ());
   }
}
