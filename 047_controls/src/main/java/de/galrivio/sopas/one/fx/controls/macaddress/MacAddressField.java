/*
 * A JavaFX control that edits a MAC address as six two-digit hex text fields in a row, with colon
 * labels between them. The field texts are joined with ":" into a read-only text property, and the
 * valid and empty flags are derived from it. The text is also parsed into the MacAddress property,
 * and setting that property writes back into the fields; a shared m_updating flag stops the two
 * listeners from feeding each other. Each inner field limits input to two hex digits, moves focus
 * on arrow keys, backspace, colon or a full field, and spreads a pasted full address over all six
 * fields.
 */
package de.galrivio.sopas.one.fx.controls.macaddress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class MacAddressField extends HBox {

   private static final String DEFAULT_STYLECLASS   = "mac-address-field";

   private static final int MAC_ADDRESS_LENGTH      = 6;
   private static final String MAC_ADDRESS_DELIM    = ":";

   /**
    * Matches exactly six pairs of hex digits separated by ':' or '-', mixed delimiters included,
    * with each pair in its own group, so group(i + 1) is the text for field i.
    */
   private static final Pattern MAC_ADDRESS_PATTERN =
         Pattern.compile( "^([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})[:-]([0-9A-Fa-f]{2})$" );

   /**
    * The text fields responsible for editing a mac address.
    */
   private final List<TextField>                m_fields;
   /**
    * Bound in the constructor to the six field texts joined by ':', so with every field empty it
    * reads ":::::".
    */
   private final ReadOnlyStringWrapper          m_textProperty      = new ReadOnlyStringWrapper();
   private final ReadOnlyBooleanWrapper         m_validProperty     = new ReadOnlyBooleanWrapper();
   private final ReadOnlyBooleanWrapper         m_emptyProperty     = new ReadOnlyBooleanWrapper();
   /**
    * Holds null whenever the text does not match the pattern; the two constructor listeners keep
    * it in step with the fields.
    */
   private final ObjectProperty< MacAddress > m_macAddressProperty = new SimpleObjectProperty< MacAddress >( null );
   private final BooleanProperty                m_editableProperty  = new SimpleBooleanProperty( true );
   
   private ObjectProperty<Tooltip> m_tooltip;
    
   /**
    * Set while one listener pushes a change, so the other listener, fired by that change, returns
    * at once instead of writing back.
    */
   private boolean                              m_updating          = false;

   /**
    * Constructs a new MacAddressField.
    */
   public MacAddressField() {

      // The outer box takes the text field style classes so the row looks like one input; each
      // inner field replaces these with its own class.
      getStyleClass().setAll( "text-input", "text-field", DEFAULT_STYLECLASS );

      final ObservableList< Node > l_children = getChildren();

      // prepare the textproperty
      StringExpression l_address = null;

      m_fields = new ArrayList< TextField >( MAC_ADDRESS_LENGTH );

      // Builds the text expression step by step: the first field's text alone, then ":" plus the
      // next field's text for each later field. A separator label goes before every field but the
      // first, so the children alternate field and label, eleven nodes in all.
      for ( int i = 0; i < MAC_ADDRESS_LENGTH; ++i ) {

         final TextField l_field = new InternalTextField();

         // bind the editable state
         l_field.editableProperty().bind( m_editableProperty );

         // The id is the field's index, "0" to "5".
         l_field.setId( String.valueOf( i ) );
         l_field.setAlignment( Pos.CENTER );

         m_fields.add( l_field );

         // update expression
         if ( l_address == null ) {
            l_address = l_field.textProperty();
         } else {
            final StringExpression l_partial = l_address.concat( MAC_ADDRESS_DELIM );
            l_address = l_partial.concat( l_field.textProperty() );

            l_children.add( createSeparator() );
         }

         l_children.add( l_field );
      }

      // link the address with the property
      m_textProperty.bind( l_address );

      m_validProperty.bind( Bindings.createBooleanBinding( () -> {
         // Recomputed on each text change; a field holding one digit, as in "a:bb:cc:dd:ee:ff",
         // makes the text invalid.
         return MAC_ADDRESS_PATTERN.matcher( m_textProperty.get() ).matches();
      }, m_textProperty ) );

      m_emptyProperty.bind( Bindings.createBooleanBinding( () -> {
         // Only six empty fields leave nothing but the five delimiters.
         return m_textProperty.get().equals( ":::::" );
      }, m_textProperty ) );

      // 30 pixels per field, 180 in all.
      setMinWidth( 30 * MAC_ADDRESS_LENGTH );
      setPrefWidth( 30 * MAC_ADDRESS_LENGTH );

      // update the mac address
      m_textProperty.addListener( new ChangeListener< String >() {
         @Override
         public void changed( final ObservableValue< ? extends String > textProperty, final String oldValue, final String newValue ) {
            // prohibit update loops
            if ( m_updating ) {
               return;
            }

            try {
               m_updating = true;

               // The valid binding is recomputed from the current text on read, so this reflects
               // newValue.
               if ( isValid() ) {
                     try {
                        m_macAddressProperty.set( MacAddress.fromString(newValue) );
                     } catch (MacAddress.MacAddressFormatException e) {
                           // Not expected, as the text already matched the address pattern.
                        m_macAddressProperty.set(null);
                     }
               } else {
                  // Any partial or malformed text clears the MacAddress property.
                  m_macAddressProperty.set(null);
               }

            } finally {
               m_updating = false;
            }
         }
      } );

      // update the text property
      m_macAddressProperty.addListener( new ChangeListener< MacAddress>() {
         @Override
         public void changed( final ObservableValue<? extends MacAddress> value, final MacAddress oldValue, final MacAddress newValue ) {
            // prohibit update loops
            if ( m_updating ) {
               return;
            }

            try {
               // setText and clear write the fields one at a time, firing six text changes; the
               // text listener ignores them all while this flag is set, so the property keeps the
               // address just set instead of being nulled by partial text.
               m_updating = true;

               if ( null != newValue ) {
                  setText(newValue.toString());
               } else {
                  // Emptying every field makes the text ":::::", which reads as empty and invalid.
                  clear();
               }

            } finally {
               m_updating = false;
            }
         }
      } );

   }

   /**
    * Focuses the first field and selects its contents so typing replaces them.
    */
   public void requestFocus() {
      m_fields.get( 0 ).requestFocus();
      m_fields.get( 0 ).selectAll();
   }

   public ObjectProperty< MacAddress > macAddressProperty() {
      return m_macAddressProperty;
   }

   public void setMacAddress( final MacAddress macAddress) {
	   m_macAddressProperty.set( macAddress );
   }

   public MacAddress getMacAddress() {
      return m_macAddressProperty.get();
   }

   public ReadOnlyStringProperty textProperty() {
      return m_textProperty.getReadOnlyProperty();
   }

   public String getText() {
      return m_textProperty.get();
   }

   /**
    * Does nothing for null or a non-matching string. An address given with '-' delimiters still
    * reads back with ':', so "aa-bb-cc-dd-ee-ff" gives the text "aa:bb:cc:dd:ee:ff".
    */
   public void setText( final String value ) {

      // set the text if it is a mac address
      if ( value != null ) {
         final Matcher l_matcher = MAC_ADDRESS_PATTERN.matcher( value );

         if ( l_matcher.matches() ) {
            for ( int i = 0; i < m_fields.size(); ++i ) {
               m_fields.get( i ).setText( l_matcher.group( i + 1 ) );
            }
            return;
         }
      }

   }

   public void clear() {
      for ( int i = 0; i < m_fields.size(); ++i ) {
         m_fields.get( i ).setText( "" );
      }
   }

   public boolean isEditable() {
      return m_editableProperty.get();
   }

   public void setEditable( final boolean editable ) {
      m_editableProperty.set( editable );
   }

   public BooleanProperty editableProperty() {
      return m_editableProperty;
   }

   public ReadOnlyBooleanProperty validProperty() {
      return m_validProperty.getReadOnlyProperty();
   }

   public boolean isValid() {
      return m_validProperty.get();
   }

   public ReadOnlyBooleanProperty emptyProperty() {
      return m_emptyProperty.getReadOnlyProperty();
   }

   public boolean isEmpty() {
      return m_emptyProperty.get();
   }

   public Tooltip getTooltip() {
      return ( m_tooltip == null ) ? null : m_tooltip.get();
   }

   public void setTooltip( final Tooltip tooltip ) {
      tooltipProperty().set( tooltip );
   }

   /**
    * Created on the first call; getTooltip returns null without creating it.
    */
   public ObjectProperty< Tooltip > tooltipProperty() {

      if ( m_tooltip == null ) {

         m_tooltip = new ObjectPropertyBase< Tooltip >( null ) {

            private Tooltip m_oldTooltip = null;

            @Override
            protected void invalidated() {
               final Tooltip tooltip = get();

               if ( tooltip != m_oldTooltip ) {

                  if ( m_oldTooltip != null ) {
                     Tooltip.uninstall( MacAddressField.this, m_oldTooltip );
                  }

                  if ( tooltip != null ) {
                     Tooltip.install( MacAddressField.this, tooltip );
                  }

                  m_oldTooltip = tooltip;
               }
            }

            @Override
            public Object getBean() {
               return MacAddressField.this;
            }

            @Override
            public String getName() {
               return "tooltip";
            }

         };
      }

      return m_tooltip;
   }

   // //////////////////////////////////////////////////////////////////////////////////////////////
   // Private
   // //////////////////////////////////////////////////////////////////////////////////////////////

   private Label createSeparator() {
      final Label l_sep = new Label( ":" );
      // Stretches the separator label to the control's height, matching the fields.
      l_sep.prefHeightProperty().bind( heightProperty() );
      return l_sep;
   }

   /**
    * A special text field which implements the behavior of moving between the individual text fields.
    */
   private class InternalTextField extends TextField {

      InternalTextField() {

         getStyleClass().setAll( "inner-text-field" );

         prefHeightProperty().bind( MacAddressField.this.heightProperty() );

         HBox.setHgrow( this, Priority.ALWAYS );

         focusedProperty().addListener( new ChangeListener< Boolean >() {
            @Override
            public void changed( final ObservableValue< ? extends Boolean > observable, final Boolean oldValue, final Boolean newValue ) {
               // On focus loss, a single digit is padded to two, so "a" becomes "0a" and the pair
               // can match the pattern.
               if ( !newValue ) {
                  if ( !getText().isEmpty() && getText().length() < 2 ) {
                     setText( "0" + getText() );
                  }
               }

            }
         } );

         addEventFilter( KeyEvent.KEY_PRESSED, new EventHandler< KeyEvent >() {
            @Override
            public void handle( final KeyEvent event ) {
               // The arrow keys cross into a neighbouring field only when the caret sits at the
               // edge of the text. The event is consumed so the field's own caret handling does
               // not also act on it.
               switch ( event.getCode() ) {
               case LEFT:
                  if ( getCaretPosition() == 0 ) {
                     focusPreviousField();
                     event.consume();
                  }
                  break;
               case RIGHT:
                  if ( getCaretPosition() == getText().length() ) {
                     focusNextField();
                     event.consume();
                  }
                  break;
               case BACK_SPACE:
                  // Backspace at position 0 is not consumed; the focus change is deferred with
                  // runLater so it happens after this field has finished handling the key.
                  if ( getCaretPosition() == 0 ) {
                     Platform.runLater( new Runnable() {
                        public void run() {
                           focusPreviousField();
                        }
                     } );

                  }
                  break;
               }
            }
         } );

         addEventHandler( KeyEvent.KEY_TYPED, new EventHandler< KeyEvent >() {
            @Override
            public void handle( final KeyEvent event ) {
               // handle delimiter
               if ( MAC_ADDRESS_DELIM.equals( event.getCharacter() ) ) {
                  if ( !getText().isEmpty() ) {
                     focusNextField();
                  }
               }
            }
         } );

      }

      /**
       * Sets the focus to the previous text field.
       */
      private void focusPreviousField() {
         // The first field has no previous field, so nothing happens there.
         int l_idx = m_fields.indexOf( this );

         if ( --l_idx >= 0 ) {
            m_fields.get( l_idx ).requestFocus();
         }
      }

      /**
       * Sets the focus to the next text field.
       */
      private void focusNextField() {
         int l_idx = m_fields.indexOf( this );

         // The last field has no next field, so focus stays put.
         if ( ++l_idx < m_fields.size() ) {
            m_fields.get( l_idx ).requestFocus();
         }
      }

      // distribute a complete mac address (e.g. pasted) over all text fields
      private boolean handleCompleteAddress( final String text ) {

         // A full address pasted into any field fills all six fields, and the caller then skips
         // the normal replace. groupCount is 6, matching the field count.
         final Matcher l_matcher = MAC_ADDRESS_PATTERN.matcher( text );

         if ( l_matcher.matches() ) {
            for ( int i = 0; i < l_matcher.groupCount(); ++i ) {
               m_fields.get( i ).setText( l_matcher.group( i + 1 ) );
            }
            return true;
         }

         return false;
      }

      @Override
      public void replaceText( final int start, final int end, final String text ) {

         // Otherwise the edit goes through only if the result keeps at most two hex digits.
         // Reaching two characters moves focus on; for example, "a" plus a typed "b" with no
         // selection gives 1 + 1 - 0 = 2, so the text is accepted and focus advances.
         if ( !handleCompleteAddress( text ) && checkLengthAndChars( text, end - start ) ) {
            super.replaceText( start, end, text );

            if ( getText().length() == 2 ) {
               focusNextField();
            }
         }
      }

      @Override
      public void replaceSelection( final String replacement ) {

         // Uses the same rule as replaceText, counting the selected characters as removed.
         if ( !handleCompleteAddress( replacement ) && checkLengthAndChars( replacement, getSelection().getLength() ) ) {
            super.replaceSelection( replacement );

            if ( getText().length() == 2 ) {
               focusNextField();
            }
         }
      }

      private boolean checkLengthAndChars( final String text, final int selectionLength ) {
         // The result length is current length plus inserted length minus replaced length. For
         // example, "ab" with both characters selected and "c" typed gives 2 + 1 - 2 = 1, which is
         // allowed. An empty insert, as in a deletion, always passes the character check.
         if ( getText().length() + text.length() - selectionLength <= 2 ) {
            if ( text.matches( "[0-9A-Fa-f]*" ) ) {
               return true;
            }
         }
         return false;
      }

   }

}
