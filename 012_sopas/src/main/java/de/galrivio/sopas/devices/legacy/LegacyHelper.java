/*
 * Works out from package idents which compatibility jars to load. A package counts as older than
 * an ET version when it has no build info or when BuildInfoComparator ranks the version's limit
 * above the package's gen version. getLegacyURLFor tries the versions from oldest to newest and
 * returns the URLs for the first one that any package is older than. getLegacyURL builds those URL
 * arrays and keeps them in a static cache.
 */
package de.galrivio.sopas.devices.legacy;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.BuildInfoComparator;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class to evaluate if legacy package should be loaded.
 * 
 */
public class LegacyHelper {

   private static final Logger LOG = Logger.getLogger( LegacyHelper.class.getName() );

   private static final BuildInfoComparator BIC = new BuildInfoComparator();

   /**
    * Filled lazily per version and never cleared, so jars that appear on disk after the first
    * lookup are not picked up.
    */
   private static final Map<ETVersion, URL[]> LEGACY_URLS = new HashMap<ETVersion, URL[]>();

   private static URL[] getLegacyURL( ETVersion version ) {
      URL[] l_result = LEGACY_URLS.get( version );
      if( l_result == null ) {
         List<URL> l_urls = new ArrayList<URL>();
         // Walks newest to oldest, adding every existing jar until the requested version is
         // reached, inclusive; for ET30 that is the 4.0, 3.1 and 3.0 jars.
         for( ETVersion l_etVersion : ETVersion.VERSIONS ) {
            File l_legacy = new File( l_etVersion.getJarName() );
            // Missing files are skipped without logging; if none exist, an empty array is cached
            // and returned.
            if( l_legacy.isFile() ) {
               try {
                  l_urls.add( l_legacy.toURI().toURL() );
                  LOG.log( Level.INFO, "Loaded " + version + " Legacy Jar" );
               } catch( MalformedURLException e ) {
                  LOG.log( Level.INFO, "No Legacy Jar found for " + l_etVersion, e );
               }
            }
            if( version.equals( l_etVersion ) ) {
               l_result = l_urls.toArray( new URL[0] );
               LEGACY_URLS.put( l_etVersion, l_result );
               break;
            }
         }
      }

      return l_result;
   }

   /**
    * Checks, if loaded package is older than the version specified;
    * 
    * @param deviceIdent Package to check
    * @param version Given version to check for.
    * @return True, if package loaded is older than version specified.
    */
   public static boolean isOlderThanVersion( Ident deviceIdent, ETVersion version ) {
      boolean l_result = false;

      // No build info counts as older, so such a package always triggers legacy loading.
      BuildInfo l_buildInfo = deviceIdent.getBuildInfo();
      if( l_buildInfo != null ) {
         String l_genVersion = l_buildInfo.getGenVersion();
         if( BIC.compareByVersion( version.getGenVersionLimit(), l_genVersion ) > 0 ) {
            l_result = true;
         }
      } else {
         l_result = true;
      }

      return l_result;
   }

   static boolean isLegacyNeeded( List<Ident> idents, ETVersion version ) {
      boolean l_result = false;
      // Stops at the first older package; an empty list yields false.
      for( Iterator<Ident> i = idents.iterator(); i.hasNext() && !l_result; ) {
         Ident l_ident = i.next();
         l_result = isOlderThanVersion( l_ident, version );
      }
      return l_result;
   }

   public static URL[] getLegacyURLFor( List<Ident> idents ) {
      // Checked from oldest to newest, so the oldest matching version wins: a package below the
      // 2.25 limit picks ET218 even though it is older than every later limit too. Null is
      // returned when no package is older than the ET40 limit.
      if( isLegacyNeeded( idents, ETVersion.ET218 ) ) {
         return getLegacyURL( ETVersion.ET218 );
      } else if( isLegacyNeeded( idents, ETVersion.ET220 ) ) {
         return getLegacyURL( ETVersion.ET220 );
      } else if( isLegacyNeeded( idents, ETVersion.ET232 ) ) {
         return getLegacyURL( ETVersion.ET232 );
      } else if( isLegacyNeeded( idents, ETVersion.ET234 ) ) {
         return getLegacyURL( ETVersion.ET234 );
      } else if( isLegacyNeeded( idents, ETVersion.ET236 ) ) {
         return getLegacyURL( ETVersion.ET236 );
      } else if( isLegacyNeeded( idents, ETVersion.ET238 ) ) {
         return getLegacyURL( ETVersion.ET238 );
      } else if( isLegacyNeeded( idents, ETVersion.ET30 ) ) {
         return getLegacyURL( ETVersion.ET30 );
      } else if( isLegacyNeeded( idents, ETVersion.ET31 ) ) {
         return getLegacyURL( ETVersion.ET31 );
      } else if( isLegacyNeeded( idents, ETVersion.ET40 ) ) {
         return getLegacyURL( ETVersion.ET40 );
      }
      return null;
   }
}
