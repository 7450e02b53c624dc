package de.galrivio.sopas.idefix.binding.api;

import javafx.beans.property.BooleanProperty;

/**
 * Specialized {@code IDFXVariable} that allows external modification of the synchron, visible and writable states.
 */
public interface IDFXVirtualVariable extends IDFXVariable
{
   /**
    * @see #setSynchron(boolean)
    * {@inheritDoc}
    */
   @Override
   BooleanProperty synchronProperty ();
   
   /**
    * Sets the synchron state.
    * @param a_synchron New synchron state.
    */
   void setSynchron (boolean a_synchron);
   

   /**
    * {@inheritDoc}
    */
   @Override
   BooleanProperty writableProperty ();

   /**
    * Sets the writable state.
    * @param a_writable New writable state.
    */
   void setWritable (boolean a_writable);


   /**
    * {@inheritDoc}
    */
   @Override
   BooleanProperty visibleProperty ();

   /**
    * Sets the visible state.
    * @param a_visible New visible state.
    */
   void setVisible (boolean a_visible);
}
