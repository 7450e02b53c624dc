/*
 * Edits a hub address through a hex depth field holding 0 to 8 and eight hex sub-address fields
 * loaded from FXML. The depth text drives a count binding, which enables the first count
 * sub-address fields and shows the closing bracket after the last of them. The count and the field
 * texts together produce a HubAddress value and a validity flag. An internal property bound to
 * that value is kept in step with the public address property by two listeners, with m_updating
 * stopping each from reacting to the other's writes. User edits therefore update the public
 * property, and setting the public property rewrites the fields.
 */
package de.galrivio.sopas.one.toolkit.fx.control;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.fxgui.validation.HexInputFilter;
import de.galrivio.sopas.utils.HubAddress;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.HBox;

public class ColaHubAddressField extends HBox {
  private final static Logger LOG = Logger.getLogger(ColaHubAddressField.class.getName());

  private static final int BASE = 16;

  @FXML private TextField hubCounter;
  @FXML private TextField hubDepth;
  @FXML private TextField hubId0;
  @FXML private TextField hubId1;
  @FXML private TextField hubId2;
  @FXML private TextField hubId3;
  @FXML private TextField hubId4;
  @FXML private TextField hubId5;
  @FXML private TextField hubId6;
  @FXML private TextField hubId7;
  @FXML private Label closingBracket0;
  @FXML private Label closingBracket1;
  @FXML private Label closingBracket2;
  @FXML private Label closingBracket3;
  @FXML private Label closingBracket4;
  @FXML private Label closingBracket5;
  @FXML private Label closingBracket6;
  @FXML private Label closingBracket7;
  @FXML private Label closingBracket8;

  private final TextField[] m_hubIdFields;

  private final ObjectProperty<HubAddress> m_hubAddressProperty = new SimpleObjectProperty<>(null);
  /**
   * Bound to the value computed from the fields. The public property stays separate because
   * callers must be able to set it, and a bound property cannot be set.
   */
  private final ObjectProperty<HubAddress> m_internalHubAddressProperty = new SimpleObjectProperty<>(null);
  /**
   * Filled as a side effect of computing the address value, and cleared when a field fails to
   * parse.
   */
  private final ListProperty<Integer> m_subAddressesProperty = new SimpleListProperty<>(FXCollections.observableArrayList());
  private final ReadOnlyBooleanWrapper m_validProperty = new ReadOnlyBooleanWrapper(false);

  private final IntegerBinding m_hubCountBinding;
  private final ObjectBinding<HubAddress> m_hubAddressValueBinding;

  private final BooleanBinding m_validBinding;

  /**
   * True while one of the two synchronising listeners is writing, so the other one ignores the
   * change that write causes.
   */
  private boolean m_updating = false;

  @SuppressFBWarnings("UR_UNINIT_READ")
  public ColaHubAddressField() {
    // Load the form from the FXML file
    try {
      // Must run first, because every field and binding below reads the injected controls. A load
      // failure is logged and rethrown unchecked, so no half-built control is returned.
      FXUtil.loadFXML(this, this);
    } catch(IOException e) {
      LOG.severe(e.getMessage());
      throw new RuntimeException(e);
    }

    m_hubIdFields = new TextField[8];
    m_hubIdFields[0] = hubId0;
    m_hubIdFields[1] = hubId1;
    m_hubIdFields[2] = hubId2;
    m_hubIdFields[3] = hubId3;
    m_hubIdFields[4] = hubId4;
    m_hubIdFields[5] = hubId5;
    m_hubIdFields[6] = hubId6;
    m_hubIdFields[7] = hubId7;

    // Parses the depth text as hex. Empty, unparseable or out-of-range text gives 0, so the count
    // always lies between 0 and 8: "5" gives 5 and "" gives 0.
    m_hubCountBinding = Bindings.createIntegerBinding(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        try {
          final String l_text = hubDepth.getText();
          int l_hubCount = Integer.parseInt(l_text, BASE);

          if((l_hubCount < 0) || (l_hubCount > 8))
            return 0;
          else
            return l_hubCount;
        } catch(NumberFormatException e) {
          LOG.fine(e.getMessage());
          return 0;
        }
      }
    }, hubDepth.textProperty());

    // Disable/enable elements of the view based on the hub count value
    closingBracket0.visibleProperty().bind(m_hubCountBinding.isEqualTo(0));
    // Field k is disabled while the count is k or less, and bracket k is visible only when the
    // count equals k. With a count of 3, fields 0 to 2 are editable and only bracket 3 shows,
    // closing the address after the last enabled field.
    hubId0.disableProperty().bind(m_hubCountBinding.isEqualTo(0));
    closingBracket1.visibleProperty().bind(m_hubCountBinding.isEqualTo(1));
    hubId1.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(1));
    closingBracket2.visibleProperty().bind(m_hubCountBinding.isEqualTo(2));
    hubId2.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(2));
    closingBracket3.visibleProperty().bind(m_hubCountBinding.isEqualTo(3));
    hubId3.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(3));
    closingBracket4.visibleProperty().bind(m_hubCountBinding.isEqualTo(4));
    hubId4.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(4));
    closingBracket5.visibleProperty().bind(m_hubCountBinding.isEqualTo(5));
    hubId5.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(5));
    closingBracket6.visibleProperty().bind(m_hubCountBinding.isEqualTo(6));
    hubId6.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(6));
    closingBracket7.visibleProperty().bind(m_hubCountBinding.isEqualTo(7));
    hubId7.disableProperty().bind(m_hubCountBinding.lessThanOrEqualTo(7));
    closingBracket8.visibleProperty().bind(m_hubCountBinding.isEqualTo(8));

    // Binding to receive the hub address value from the hub id fields
    m_hubAddressValueBinding = Bindings.createObjectBinding(new Callable<HubAddress>() {
      @Override
      public HubAddress call() throws Exception {
        // Parses the first count fields as hex into a HubAddress and copies them into the
        // sub-address list. An empty or non-hex field among them turns the whole result into
        // ROOT_ADDRESS with an empty list. The binding depends on all eight field texts, so any
        // edit, even in a disabled field, recomputes it.
        try {
          int l_hubDepth = m_hubCountBinding.get();
          List<Integer> l_subAddresses = new ArrayList<>(l_hubDepth);
          int[] l_arrSubAddresses = new int[l_hubDepth];
          for(int i = 0; i < l_hubDepth; i++) {
            l_subAddresses.add(Integer.valueOf(m_hubIdFields[i].getText(), BASE));
            l_arrSubAddresses[i] = Integer.valueOf(m_hubIdFields[i].getText(), BASE);
          }
          m_subAddressesProperty.clear();
          m_subAddressesProperty.addAll(l_subAddresses);
          return HubAddress.create(0, l_arrSubAddresses);
        } catch(NumberFormatException e) {
          m_subAddressesProperty.clear();
          return HubAddress.ROOT_ADDRESS;
        }
      }
    }, m_hubCountBinding, hubId0.textProperty(), hubId1.textProperty(), hubId2.textProperty(), hubId3.textProperty(), hubId4.textProperty(), hubId5.textProperty(), hubId6.textProperty(), hubId7.textProperty());

    // Validation of the hub address field
    m_validBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // Valid requires non-empty depth text and a non-empty hex value in each of the first count
        // fields; fields beyond the count are ignored.
        try {
          if((hubDepth.getText() == null) || hubDepth.getText().equals(""))
            return false;

          int l_hubDepth = m_hubCountBinding.get();
          for(int i = 0; i < l_hubDepth; i++) {
            if((m_hubIdFields[i].getText() == null) || m_hubIdFields[i].getText().equals(""))
              return false;

            // Parsed only for the NumberFormatException it throws on non-hex text; the value
            // itself is discarded.
            Integer.valueOf(m_hubIdFields[i].getText(), BASE);
          }

          return true;
        } catch(NumberFormatException e) {
          m_subAddressesProperty.clear();
          return false;
        }
      }
    }, m_hubCountBinding, hubId0.textProperty(), hubId1.textProperty(), hubId2.textProperty(), hubId3.textProperty(), hubId4.textProperty(), hubId5.textProperty(), hubId6.textProperty(), hubId7.textProperty());

    m_validProperty.bind(m_validBinding);

    /* Bind the internal HubAddress object to the calculated value from the GUI. If the HubAddress value changes
       update the GUI to display this value
    */
    m_internalHubAddressProperty.bind(m_hubAddressValueBinding);

    // Synchronize internal and public HubAddress properties
    m_internalHubAddressProperty.addListener(new InvalidationListener() {
      @Override
      public void invalidated(Observable observable) {
        // An invalidation listener fires only while the property is valid. The get() on the next
        // line revalidates it, so later field edits notify again, and it copies the computed
        // address into the public property.
        m_updating = true;
        m_hubAddressProperty.set(m_internalHubAddressProperty.get());
        m_updating = false;
      }
    });

    m_hubAddressProperty.addListener(new ChangeListener<HubAddress>() {
      @Override
      public void changed(final ObservableValue<? extends HubAddress> observable, final HubAddress oldValue, final HubAddress newValue) {
        // Skips changes written by the invalidation listener, so a computed address is not written
        // back into the fields it came from.
        if(m_updating)
          return;

        try {
          m_updating = true;

          // The new address must not be null, since its sub-addresses are read without a check.
          final int[] l_subAddresses = newValue.getSubAddresses();

          // Writes the depth, then fills each field up to the address length and empties the rest.
          // Sub-addresses 1 and 42 give depth "2", fields "1" and "2A", and six empty fields.
          hubDepth.setText(String.format("%X", l_subAddresses.length));

          for(int i = 0; i < 8; i++)
            m_hubIdFields[i].setText((i < l_subAddresses.length) ? String.format("%X", l_subAddresses[i]) : "");
        } finally {
          m_updating = false;
        }
      }
    });

    HexInputFilter l_filter = new HexInputFilter(false, false);

    // The depth is clamped to 0..8 and each sub-address to one byte, 0..FF.
    applyIntegerFilters(hubDepth, l_filter, 0, 8);
    for(TextField l_tf : m_hubIdFields) {
      applyIntegerFilters(l_tf, l_filter, 0, 255);
    }

    // Runs after the filters are installed, so the initial root address passes through the same
    // clamping listeners and the control starts with a defined value.
    hubAddressProperty().set(HubAddress.ROOT_ADDRESS);
  }

  /**
   * Returns the hub address property
   *
   * @return Hub address property object
   * @see ObjectProperty
   */
  public ObjectProperty<HubAddress> hubAddressProperty() {
    return m_hubAddressProperty;
  }

  /**
   * Returns the hub address object
   * @return Hub address object
   *
   * @see HubAddress
   */
  public HubAddress getHubAddress() {
    return m_hubAddressProperty.get();
  }

  public List<Integer> getSubAddresses() {
    // Live read-only view of the sub-addresses last parsed from the fields by the address binding.
    return Collections.unmodifiableList(m_subAddressesProperty.get());
  }

  public ReadOnlyBooleanProperty validProperty() {
    return m_validProperty.getReadOnlyProperty();
  }

  public boolean isValid() {
    return m_validProperty.get();
  }

  /**
   * Installs the hex filter and clamps out-of-range values back into minValue..maxValue as
   * uppercase hex: "C" in the depth field becomes "8", and "1FF" in a sub-address field becomes
   * "FF". The setText inside the listener re-enters it with an in-range value, which then changes
   * nothing.
   */
  private static void applyIntegerFilters(final TextField textField, final HexInputFilter filter, final int minValue, final int maxValue) {
    textField.setTextFormatter(new TextFormatter<>(filter));
    textField.textProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
        if((newValue == null) || newValue.equals("")) {
          // DO NOTHING
        } else if(Integer.parseInt(newValue, BASE) < minValue) {
          textField.setText(String.format("%X", minValue));
        } else if(Integer.parseInt(newValue, BASE) > maxValue) {
          textField.setText(String.format("%X", maxValue));
        }
      }
    });
    // Selecting all on focus lets a typed value replace the old one outright.
    textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
        if(newValue) {
          textField.selectAll();
        } else {
          // Do nothing.
        }
      }
    });
  }
}
