/*
 * Accepts or rejects a peer by matching a package entity's name and version against regular
 * expressions from the PeerNameFilter and PeerVersionFilter properties. A missing property leaves
 * that field unchecked, and peers that are not package entities are accepted.
 */
package de.galrivio.sopas.fileformat.common;

import de.galrivio.sopas.fileformat.interfaces.IPeerFilterImpl;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;

import java.util.regex.Pattern;

public class PackageEntityPeerFilter implements IPeerFilterImpl {
   private static final String PROP_NAME_REGEX = "PeerNameFilter";
   private static final String PROP_VERSION_REGEX = "PeerVersionFilter";
   private Pattern m_namePattern;
   private Pattern m_versionPattern;
   
   @Override
   public void initialize(IPackageEntity packageEntity) {
      String l_nameRegex = packageEntity.getProperty(PROP_NAME_REGEX);
      if ( l_nameRegex != null ) {
         // Pattern.compile throws PatternSyntaxException for an invalid expression, which ends
         // initialize at this point.
         m_namePattern = Pattern.compile(l_nameRegex);
      }
      String l_versionRegex = packageEntity.getProperty(PROP_VERSION_REGEX);
      if ( l_versionRegex != null ) {
         m_versionPattern = Pattern.compile(l_versionRegex);
      }
   }

   @Override
   public void terminate() {
   }

   @Override
   public boolean acceptPeer(Object peer) {
      // Any other peer type is accepted, and so is any peer when neither pattern is set.
      if ( peer instanceof IPackageEntity ) {
         if ( m_namePattern != null ) {
            // matches() needs the whole name to match, so the pattern "Dev" rejects the name
            // "MyDev", while ".*Dev" accepts it.
            if ( !m_namePattern.matcher(((IPackageEntity)peer).getName()).matches() ) {
               // name does not match
               return false;
            }
         }
         if ( m_versionPattern != null ) {
            if ( !m_versionPattern.matcher(((IPackageEntity)peer).getVersion()).matches() ) {
               // version does not match
               return false;
            }
         }
      }
      return true;
   }
}
