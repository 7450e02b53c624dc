package de.galrivio.sopas.devices.legacy;

import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

/**
 * Patches 'SliderListener.stateChanged()' in class 'LogarithmicSlider' so
 * that it returns early unless the listener is the slider's own
 * 'm_sliderListener'.
 */
public final class LogarithmicSliderPatcher {

   private final static Logger LOG = Logger.getLogger( LogarithmicSliderPatcher.class.getName() );

   /**
    * Name of the class to patch.
    */
   static final String CLAZZ = "de.galrivio.sopas.devices.lector6xx.frontend.controls.LogarithmicSlider";

   /**
    * patches 'stateChanged()' method in class.
    * 
    * @param classloader class loader.
    * @return The patched class or null, if the patch fails.
    */
   static Class< ? > patch( final ClassLoader classloader ) throws ClassNotFoundException {
      // Unlike the other patchers, this defines the classes directly in the given loader instead
      // of returning bytes.
      try {
         LOG.log( Level.FINE, "Start patching inner class 'SliderListener.stateChanged()' in class " + CLAZZ );

         // -- init class-pool
         ClassPool l_pool = new ClassPool();
         LoaderClassPath l_lcp = new LoaderClassPath( classloader );
         l_pool.insertClassPath( l_lcp );

         // -- get top-level class
         CtClass l_clazz = l_pool.get( CLAZZ );

         // -- search nested classes
         CtClass[] l_nestedClasses = l_clazz.getNestedClasses();

         for( CtClass nc : l_nestedClasses ) {
            // Nested classes are matched by their binary name, which joins outer and inner names
            // with '$'.
            if( nc.getName().equals( CLAZZ + "$SliderListener" ) ) {

               // -- get method stateChanged()
               CtMethod l_method = nc.getDeclaredMethod( "stateChanged" );

               if( l_method != null ) {
                  LOG.log( Level.FINE, "Found method 'stateChanged()'." );

                  // -- add code at the beginning of the method
                  StringBuffer l_buf = new StringBuffer();
                  // this$0 is the inner class's reference to its enclosing LogarithmicSlider. Any
                  // SliderListener other than the slider's own m_sliderListener returns without
                  // acting.
                  l_buf.append( "if (this != this$0.m_sliderListener)" );
                  l_buf.append( "{" );
                  l_buf.append( "  return;" );
                  l_buf.append( "}" );
                  String l_code = l_buf.toString();
                  l_method.insertBefore( l_code );
                  LOG.log( Level.FINE, "inserted code at the beginning of method" );

                  // -- define the patched nested and top-level classes
                  LOG.log( Level.FINE, "Byte code modification finished" );
                  // The nested class is defined before the outer one. Both are defined in the
                  // given loader, so this only works if that loader has not loaded either class
                  // yet.
                  nc.toClass( classloader, null );
                  return l_clazz.toClass( classloader, null );
               }
            }
         }
      } catch( NotFoundException e ) {
         LOG.log( Level.SEVERE, "Could not find the class '{0}'. [{1}]", new Object[] {CLAZZ,
            e.getMessage()} );
      } catch( CannotCompileException e ) {
         LOG.log( Level.SEVERE, "Error on compiling the class '{0}'. [{1}]", new Object[] {CLAZZ,
            e.getMessage()} );
      }
      // Null means no SliderListener was nested in the class or patching failed.
      return null;
   }
}
