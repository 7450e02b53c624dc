package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

import org.controlsfx.control.decoration.Decoration;
import org.controlsfx.control.decoration.GraphicDecoration;
import org.controlsfx.validation.Severity;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.decoration.AbstractValidationDecoration;

/**
 * {@link ValidationSupport} wrapper smoothly connecting and integrating dfx
 * sync status to controlsfx validation framework.
 */
public final class DFXValidationSupport
{

    /**
     * One ValidationSupport per device context, so all controls of a context share one validation
     * state. Weak keys let an entry drop once the context is no longer referenced elsewhere.
     */
    private static final Map<IDFXDeviceContext, ValidationSupport> ms_validationSupportMap = new WeakHashMap<>();

    private DFXValidationSupport() { }
    

    /**
     * Registers a new validator for the given control. Only validates the given property.
     * 
     * <p>Fails / warn depending on the sync and validity status of the given {@link IDFXReadOnlyValue}.</p>
     * 
     * @param deviceContext   the device context used for the validation support instance.
     * @param control         the control to be validated.
     * @param value           the property to validates.
     */
    public static void registerValidator(final IDFXDeviceContext deviceContext, final Control control,
        final IDFXReadOnlyValue<?> value)
    {
        // Method references are evaluated on every validation run, so the current status is read
        // each time, not captured at registration.
        registerValidator(deviceContext, control, value::isValid, value::isSynchron);
        // The support validates only on control value changes, so a sync or validity change with
        // an unchanged value revalidates the control here. Non-variable values have no sync property.
        final ValidationSupport l_validationSupport = getValidationSupport(deviceContext);
        final ChangeListener<Boolean> l_revalidate = (o, oldValue, newValue) -> l_validationSupport.revalidate(control);
        value.validProperty().addListener(l_revalidate);
        if (value.synchronProperty() != null)
        {
            value.synchronProperty().addListener(l_revalidate);
        }
    }
    
    /**
     * Registers a new validator for the given control.
     * 
     * <p>Fails / warn depending on the values of the given validity and sync suppliers.</p>
     * 
     * @param deviceContext   the device context used for the validation support instance.
     * @param control         the control to be validated.
     * @param isValid         a supplier for the validness value.
     * @param isSynchron      a supplier for the sync value.
     */
    public static void registerValidator(final IDFXDeviceContext deviceContext, final Control control,
        final Supplier<Boolean> isValid, final Supplier<Boolean> isSynchron)
    {
        // false registers the control as not required, matching the empty required decorations
        // below.
        getValidationSupport(deviceContext).registerValidator(control, false, (c, v) ->
        {            
            // Validity is checked before sync, so an invalid value that is also out of sync shows
            // only the error.
            if (!isValid.get())
            {
                return ValidationResult.fromError(c, "The value is invalid.");
            }
            
            if (!isSynchron.get())
            {
                return ValidationResult.fromWarning(c, "The value is not synchron with the device.");
            }
            
            // Valid and synchron yields no result object.
            return null;
        });
    }
    
    /**
     * Synchronized because the get-then-put on the shared WeakHashMap must not interleave, or two
     * supports could be created for one context.
     */
    private static synchronized ValidationSupport getValidationSupport(final IDFXDeviceContext deviceContext)
    {
        ValidationSupport l_validationSupport = ms_validationSupportMap.get(deviceContext);
        
        if (l_validationSupport == null)
        {
            l_validationSupport = new ValidationSupport();
            // Set before any validator is registered so every decoration uses these icons.
            l_validationSupport.setValidationDecorator(new SickValidationDecoration());
            
            ms_validationSupportMap.put(deviceContext, l_validationSupport);
        }
        
        return l_validationSupport;
    }
    
    private static class SickValidationDecoration extends AbstractValidationDecoration
    {

        private Node createErrorNode(final ValidationMessage message)
        {            
            Button l_button = new Button();            

            // The image is resolved next to this class in its package; getResource returns null if
            // it is absent, and the call then fails.
            ImageView l_imageView = new ImageView(DFXValidationSupport.class.getResource("error.png").toExternalForm());
            // Scaled to 16x16 whatever the source image size.
            l_imageView.setFitWidth(16);
            l_imageView.setFitHeight(16);
            l_imageView.setStyle("-fx-opacity:0.9;");
            l_button.setGraphic(l_imageView);
            l_button.setTooltip(new Tooltip(message.getText()));
            l_button.setCursor(Cursor.HAND);
            
            return l_button;
        }
        
        private Node createWarningNode(final ValidationMessage message)
        {            
            Button l_button = new Button();            

            ImageView l_imageView = new ImageView(DFXValidationSupport.class.getResource("warning.png").toExternalForm());
            l_imageView.setFitWidth(16);
            l_imageView.setFitHeight(16);
            l_imageView.setStyle("-fx-opacity:0.9;");
            l_button.setGraphic(l_imageView);
            l_button.setTooltip(new Tooltip(message.getText()));
            l_button.setCursor(Cursor.HAND);
            
            return l_button;
        }
                
        @Override
        protected Collection<Decoration> createValidationDecorations(final ValidationMessage message)
        {
            final List<Decoration> l_ret = new ArrayList<>();
            
            // Only ERROR and WARNING are decorated; any other severity yields an empty list.
            if (message.getSeverity() == Severity.ERROR)
            {
                // Placed at the top-left corner, offset by 2 pixels on each axis.
                l_ret.add(new GraphicDecoration(createErrorNode(message), Pos.TOP_LEFT, 2.0, 2.0));
            }
            else if (message.getSeverity() == Severity.WARNING)
            {
                l_ret.add(new GraphicDecoration(createWarningNode(message), Pos.TOP_LEFT, 2.0, 2.0));
            }
            
            return l_ret;
        }

        @Override protected Collection<Decoration> createRequiredDecorations(final Control target) { return Collections.emptyList(); }
    }
    
}
