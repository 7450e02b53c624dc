/*
 * Decides whether the device editor class named by CLAZZ needs a changed 'getDeviceName()' and, if
 * so, rewrites that method's body with Javassist and hands back the whole class as bytecode.
 * isPatchNeeded needs two things: a package whose name and version match the affected BCU release,
 * and at least one package older than the ET30 limit, checked by LegacyHelper. patch looks the
 * class up only through the given loader, replaces the body of the first method with that name,
 * and returns null when the method is absent or Javassist fails.
 */
package de.galrivio.sopas.devices.legacy;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

/**
 * Patches 'getDeviceName()' method in class 'ETRefreshableArrayEditor'.
 * 
 */
public final class ETRefreshableArrayEditorPatcher {

   private final static Logger LOG = Logger.getLogger( ETRefreshableArrayEditorPatcher.class
                                                            .getName() );

   /**
    * Name of the class to patch.
    */
   static final String CLAZZ = "de.galrivio.sopas.devices.scu.frontend.devicepage.refreshablearrayeditor.swingdac.ETRefreshableArrayEditor";

   /**
    * Test if the patch is needed, means there is a BCU package of an affected
    * version and a legacy package in the list.
    * 
    * @param idents Package list to check.
    * @return True, if patch is needed.
    */
   public static boolean isPatchNeeded( final List<Ident> idents ) {
      // Combined with |= over every ident, so one matching package anywhere in the list is enough
      // and the loop never stops early; an empty list gives false.
      boolean l_ret = false;
      for( Ident l_ident : idents ) {
         String l_name = l_ident.getName();
         String l_version = l_ident.getVersion();
         // String.matches must match the whole string, so the name must be exactly "BCU";
         // "9150883_3.002" matches, while "9150883_3.004" does not.
         l_ret |= l_name.matches( "BCU" ) && l_version.matches( "9150883_3.00[0123]" );
      } // for

      // Short-circuit && means the legacy check runs only after a BCU match has been found.
      if( l_ret && LegacyHelper.isLegacyNeeded( idents, ETVersion.ET30 ) ) {
         return true;
      }
      return false;
   }

   /**
    * patches 'getDeviceName()' method in class 'ETRefreshableArrayEditor'.
    * 
    * @param classLoader class loader.
    * @return The patched class or null, if the patch fails.
    */
   static byte[] patch( ClassLoader classLoader ) throws ClassNotFoundException {
      try {
         LOG.log( Level.FINE, "Start patching 'getDeviceName()' in class " + CLAZZ );

         // -- init class-pool
         ClassPool l_pool = new ClassPool();
         // A new ClassPool has no system path, so CLAZZ and the types named in the new body
         // resolve only through this loader.
         LoaderClassPath l_lcp = new LoaderClassPath( classLoader );
         l_pool.insertClassPath( l_lcp );

         // -- get class
         CtClass l_clazz = l_pool.get( CLAZZ );
         System.out.println( "l_class=" + l_clazz );

         // -- search method
         CtMethod[] l_methods = l_clazz.getDeclaredMethods();

         // Only the first method named getDeviceName is rewritten, because the method returns as
         // soon as it has been patched.
         for( int i = 0; i < l_methods.length; i++ ) {
            if( l_methods[i].getName().equals( "getDeviceName" ) ) {
               LOG.log( Level.FINE, "Found method 'getDeviceName()'." );

               // The new body is Java source that Javassist compiles against the class, so
               // getDADevice and the IDA types must resolve there. For name "X", version "1.0" and
               // no channel info it returns "X/1.0"; with channel info it appends
               // "/displayInfo/hubAddress". Any exception falls through to
               // String.valueOf(getDADevice()).
               StringBuffer l_buf = new StringBuffer();
               l_buf.append( "{" );
               l_buf.append( "try{" );
               l_buf
                  .append( "  de.galrivio.sopas.device.api.IDANode l_nodeIdent = getDADevice().getVariable(\"DeviceIdent\").read();" );
               l_buf
                  .append( "  String deviceName = l_nodeIdent.getChild(\"Name\").getString() + '/' + l_nodeIdent.getChild(\"Version\").getString();" );
               l_buf
                  .append( "  de.galrivio.sopas.device.api.IDAChannelInfo ci = getDADevice().getChannelInfo();" );
               l_buf.append( "  if( ci != null ){" );
               l_buf
                  .append( "      deviceName += '/' + ci.getDisplayInfo() + '/' + ci.getHubAddress();" );
               l_buf.append( "  }" );
               l_buf.append( "  return deviceName;" );
               l_buf.append( "} catch( Exception ex ) {" );
               l_buf.append( "  System.err.println( \"failed to get device ident: \" + ex );" );
               l_buf.append( "}" );
               l_buf.append( "return String.valueOf( getDADevice() );" );
               l_buf.append( "}" );
               String l_code = l_buf.toString();

               // -- set method 'getDeviceName'
               l_methods[i].setBody( l_code );
               LOG.log( Level.FINE, "Method body exchanged" );

               // -- return byte code to replace the class
               LOG.log( Level.FINE, "Byte code modification finished" );
               // The bytes returned cover the entire class, not just the changed method.
               return l_clazz.toBytecode();
            }
         } // for
      } catch( NotFoundException e ) {
         LOG.log( Level.SEVERE, "Could not find the class '{0}'. [{1}]", new Object[] {CLAZZ,
            e.getMessage()} );
      } catch( CannotCompileException e ) {
         LOG.log( Level.SEVERE, "Error on compiling the class '{0}'. [{1}]", new Object[] {CLAZZ,
            e.getMessage()} );
      } catch( IOException e ) {
         LOG.log( Level.SEVERE, "Error on creating the byte code of class '{0}'. [{1}]",
                  new Object[] {CLAZZ, e.getMessage()} );
      }
      // Reached when no getDeviceName exists or after an error has been logged.
      return null;
   }
}
