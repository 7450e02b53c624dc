/*
 * Fixed set of known ET releases, each pairing a display name with a generation-version limit and
 * a relative path to its compatibility jar. VERSIONS orders them newest first, and LegacyHelper
 * walks that order to gather jars down to a requested release. Equality and hashing use only the
 * limit, which lets the constants serve as map keys.
 */
package de.galrivio.sopas.devices.legacy;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration of supported ET versions.
 * 
 */
public class ETVersion {

   /**
    * The second argument is the gen-version limit that package build info is compared against; for
    * the two oldest releases it differs from the display number, e.g. "2.25" for 2.18.
    */
   public static final ETVersion ET218 = new ETVersion( "SopasET 2.18", "2.25",
                                                        "lib/compatibility/compatibility-2.18.jar" );
   public static final ETVersion ET220 = new ETVersion( "SopasET 2.20", "2.27",
                                                        "lib/compatibility/compatibility-2.20.jar" );
   public static final ETVersion ET232 = new ETVersion( "SopasET 2.32", "2.32",
                                                        "lib/compatibility/compatibility-2.32.jar" );
   public static final ETVersion ET234 = new ETVersion( "SopasET 2.34", "2.34",
                                                        "lib/compatibility/compatibility-2.34.jar" );
   public static final ETVersion ET236 = new ETVersion( "SopasET 2.36", "2.36",
                                                        "lib/compatibility/compatibility-2.36.jar" );
   public static final ETVersion ET238 = new ETVersion( "SopasET 2.38", "2.38",
                                                        "lib/compatibility/compatibility-2.38.jar" );
   public static final ETVersion ET30 = new ETVersion( "SopasET 3.0", "3.0",
                                                       "lib/compatibility/compatibility-3.0.jar" );
   public static final ETVersion ET31 = new ETVersion( "SopasET 3.1", "3.1",
                                                       "lib/compatibility/compatibility-3.1.jar" );
   public static final ETVersion ET40 = new ETVersion( "SopasET 4.0", "4.0",
                                                       "lib/compatibility/compatibility-4.0.jar" );

   /**
    * Order matters: LegacyHelper collects jars from the start of this list up to and including the
    * requested version, so ET232 gathers the 4.0, 3.1, 3.0, 2.38, 2.36, 2.34 and 2.32 jars that
    * exist.
    */
   public static final List<ETVersion> VERSIONS = new ArrayList<ETVersion>();

   static {
      // The constants are declared above the list, so static initialisation has already created
      // them and none is added as null.
      VERSIONS.add( ETVersion.ET40 );
      VERSIONS.add( ETVersion.ET31 );
      VERSIONS.add( ETVersion.ET30 );
      VERSIONS.add( ETVersion.ET238 );
      VERSIONS.add( ETVersion.ET236 );
      VERSIONS.add( ETVersion.ET234 );
      VERSIONS.add( ETVersion.ET232 );
      VERSIONS.add( ETVersion.ET220 );
      VERSIONS.add( ETVersion.ET218 );
   }

   private final String m_name;
   private final String m_genVersionLimit;
   private final String m_jarName;

   /**
    * Private, so the constants above are the only instances.
    */
   private ETVersion( String name, String genVersionLimit, String jarName ) {
      m_name = name;
      m_genVersionLimit = genVersionLimit;
      m_jarName = jarName;
   }

   public String getGenVersionLimit() {
      return m_genVersionLimit;
   }

   public String getJarName() {
      return m_jarName;
   }

   @Override
   public String toString() {
      return m_name;
   }

   /**
    * Hashes only the limit, matching equals, so two instances with the same limit share a hash
    * bucket and compare equal.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int l_result = 1;
      l_result = prime * l_result + ( ( m_genVersionLimit == null ) ? 0 : m_genVersionLimit.hashCode() );
      return l_result;
   }

   @Override
   public boolean equals( Object obj ) {
      if( this == obj ) {
         return true;
      }
      if( obj == null ) {
         return false;
      }
      // Requires the exact same class rather than instanceof.
      if( getClass() != obj.getClass() ) {
         return false;
      }
      final ETVersion l_other = (ETVersion) obj;
      if( m_genVersionLimit == null ) {
         if( l_other.m_genVersionLimit != null ) {
            return false;
         }
      } else if( !m_genVersionLimit.equals( l_other.m_genVersionLimit ) ) {
         return false;
      }
      return true;
   }
}
