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
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

/**
 * Adds 'getValueAt()' method in inner class 'CodeList$ToolTipTable' of class
 * 'CodeList', which returns a blank instead of null or empty values.
 *
 */
public final class CodeListToolTipTablePatcher {

   private final static Logger LOG = Logger.getLogger( CodeListToolTipTablePatcher.class.getName() );

   /**
    * Name of the class to patch.
    */
   static final String CLAZZ = ".frontend.controls.imagecontrol.codelist.CodeList$ToolTipTable";

   /**
    * Test if patch is needed, means there is an older package in the list.
    * 
    * @param packageEntityInfos List of packages to evaluate.
    * @return True, if there is an older package in the list.
    */
   public static boolean isPatchNeeded( final List<Ident> packageEntityInfos ) {
      // The patch is needed as soon as any package is older than the ET30 generator limit "3.0".
      return LegacyHelper.isLegacyNeeded( packageEntityInfos, ETVersion.ET30 );
   }

   /**
    * Patch class.
    */
   static byte[] patch( ClassLoader classLoader, String className ) throws ClassNotFoundException {
      try {
         LOG.log( Level.FINE, "Start adding 'getValueAt()' method in class " + className );

         // -- init class-pool
         ClassPool l_pool = new ClassPool();
         // A fresh pool looks classes up only through the given loader, so the class resolves as
         // that loader sees it.
         LoaderClassPath l_lcp = new LoaderClassPath( classLoader );
         l_pool.insertClassPath( l_lcp );

         // -- get class
         CtClass l_clazz = l_pool.get( className );

         // -- check already patched version
         for( CtMethod m : l_clazz.getDeclaredMethods() ) {
            // If the class already declares getValueAt, null is returned and the caller keeps the
            // class unchanged, so patching twice has no effect.
            if( m.getName().equals( "getValueAt" ) ) {
               LOG.log( Level.FINE, "Found method 'getValueAt()' -> patch not applied." );
               return null;
            }
         }

         // -- create new method for access
         String l_gvaBody = "public Object getValueAt(int row, int column) { "
                            + "Object v = super.getValueAt($$);"
                            + "return (v == null || \"\".equals(v)) ? \" \" : v; }";
         // "$$" expands to all arguments, so the super call gets (row, column). Both null and ""
         // become a single space, and any other value passes through unchanged.
         CtMethod l_gva = CtNewMethod.make( l_gvaBody, l_clazz );

         // -- add created method
         l_clazz.addMethod( l_gva );
         LOG.log( Level.FINE, "Byte code modification finished" );

         return l_clazz.toBytecode();
      } catch( NotFoundException e ) {
         LOG.log( Level.SEVERE, "Could not find the class '{0}'. [{1}]", new Object[] {className, e.getMessage()} );
      } catch( CannotCompileException e ) {
         LOG.log( Level.SEVERE, "Error on compiling the class '{0}'. [{1}]", new Object[] {className, e.getMessage()} );
      } catch( IOException e ) {
         LOG.log( Level.SEVERE, "Error on creating the byte code of class '{0}'. [{1}]", new Object[] {className, e.getMessage()} );
      }
      // A null result looks the same whether the class was already patched or the patch failed.
      return null;
   }
}
