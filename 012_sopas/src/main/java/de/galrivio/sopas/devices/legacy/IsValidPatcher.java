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
 * Inserts stack trace check in 'isValid()' method of the given class and
 * falls back to the super implementation on a NullPointerException.
 * 
 */
public final class IsValidPatcher {

   private final static Logger LOG = Logger.getLogger( IsValidPatcher.class.getName() );

   /**
    * PatchNeed Test.
    * 
    * @param packageEntityInfos List of packages to test.
    * @return True, if patch needed.
    */
   public static boolean isPatchNeeded( final List<Ident> packageEntityInfos ) {
      // The patch is needed when any package is older than the ET220 generator limit "2.27".
      return LegacyHelper.isLegacyNeeded( packageEntityInfos, ETVersion.ET220 );
   }

   /**
   * patches 'isValid()' method in class.
   * 
   * @param classLoader class loader.
   * @param className Name of the class to patch.
   * @return The patched class or null, if the patch fails.
   */
   static byte[] patch( final ClassLoader classLoader, final String className ) throws
                                                                                        ClassNotFoundException {
      try {
         LOG.log( Level.FINE, "Start patching 'isValid()' in class " + className );

         // -- init class-pool
         ClassPool l_pool = new ClassPool();
         LoaderClassPath l_lcp = new LoaderClassPath( classLoader );
         l_pool.insertClassPath( l_lcp );

         // -- get class
         CtClass l_clazz = l_pool.get( className );

         // -- search method
         CtMethod[] l_methods = l_clazz.getMethods();

         // getMethods also lists inherited public methods. Only the first one named isValid is
         // patched.
         for( int i = 0; i < l_methods.length; i++ ) {
            if( l_methods[i].getName().equals( "isValid" ) ) {
               LOG.log( Level.FINE, "Found method 'isValid()'." );

               // -- add code at the beginning of the method
               String l_code = "Exception traceEx = new Exception(); " +
                               "if(!traceEx.getStackTrace()[1].getClassName().startsWith(" +
                               "\"de.galrivio.sopas.devices\")) { return super.isValid(); }";
               l_methods[i].insertBefore( l_code );
               LOG.log( Level.FINE, "Added stack trace check at beginning of the method." );

               // -- add catch block to avoid NPE in isValid() method
               CtClass l_etype = ClassPool.getDefault().get( "java.lang.NullPointerException" );
               // A NullPointerException thrown in the method body is answered with super.isValid()
               // instead of propagating.
               l_methods[i].addCatch( "{ return super.isValid(); }", l_etype );
               LOG.log( Level.FINE, "Added catch block for NPE to the method body." );

               // -- return byte code to replace the class
               LOG.log( Level.FINE, "Byte code modification finished" );
               return l_clazz.toBytecode();
            }
         } // for
      } catch( NotFoundException e ) {
         LOG.log( Level.SEVERE, "Could not fin the class '{0}'. [{1}]", new Object[] {className,
            e.getMessage()} );
      } catch( CannotCompileException e ) {
         LOG.log( Level.SEVERE, "Error on compiling the class '{0}'. [{1}]", new Object[] {className,
            e.getMessage()} );
      } catch( IOException e ) {
         LOG.log( Level.SEVERE, "Error on creating the byte code of class '{0}'. [{1}]",
                  new Object[] {className, e.getMessage()} );
      }
      // Null means either no isValid method was found or patching failed.
      return null;
   }
}
