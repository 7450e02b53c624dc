package de.galrivio.sopas.et.view.device.items;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Shows parameter name, default, minimum and maximum values for it.
 *
 * @see ItemInfoDialog
 */
public class ItemInfo extends VBox {
    @FXML
    private Label lblParameterName;
    @FXML
    private Label lblDefaultValue;
    @FXML
    private Label lblMinValue;
    @FXML
    private Label lblMaxValue;
    @FXML
    private Label captionMinValue;
    @FXML
    private Label captionMaxValue;

    private String m_title;

    /**
     * Constructs {@link ItemInfo}.
     *
     * @param itemName     the name of item
     * @param defaultValue the default value of item
     */
    public ItemInfo(String itemName, String defaultValue) {
        this(itemName, defaultValue, null, null);
    }

    /**
     * Constructs {@link ItemInfo}.
     *
     * @param itemName     the name of parameter
     * @param defaultValue the default value of the parameter
     * @param minValue     the minimum value of the parameter
     * @param maxValue     the maximum value of the parameter
     */
    public ItemInfo(String itemName, String defaultValue, String minValue, String maxValue) {
        // IOException from loading the FXML is rethrown unchecked, so a constructor call either
        // yields a fully wired view or fails.
        try {
            // The @FXML labels are only injected by this call, so every label access below must
            // stay after it.
            FXMLLoader l_fxmlLoader = FXUtil.loadFXML(this, this);

            // Each caption and label pair follows whether its value text is non-null. The
            // two-argument constructor passes null for min and max, so only the name and default
            // are shown.
            FXUtil.bindManagedAndVisible((ObservableValue) Bindings.isNotNull(lblMinValue.textProperty()),
                    new Node[]{captionMinValue, lblMinValue});
            FXUtil.bindManagedAndVisible((ObservableValue) Bindings.isNotNull(lblMaxValue.textProperty()),
                    new Node[]{captionMaxValue, lblMaxValue});

            // The texts are set after the bindings, so the initial null or non-null state already
            // drives visibility.
            lblParameterName.setText(itemName);
            lblDefaultValue.setText(defaultValue);
            lblMinValue.setText(minValue);
            lblMaxValue.setText(maxValue);

            // Retrieve the title from the resources of the FXMLLoader
            m_title = l_fxmlLoader.getResources().getString("paraminfo.title");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getTitle() {
        return m_title;
    }
}
