package de.galrivio.sopas.one.toolkit.fx.control;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

/**
 * Image view component which shows a ProgressIndicator until the image property is set.
 */
public class LoadingImageView extends StackPane {
    /**
     * Style class that replaces any default classes of the pane, so CSS can target this control
     * alone.
     */
    private static final String DEFAULT_STYLE_CLASS = "loading-image-view";

    private final ProgressIndicator m_imageLoadingIndicator = new ProgressIndicator();
    private final ImageView m_imageView = new ImageView();
    private final ObjectProperty<Image> m_imageProperty = new SimpleObjectProperty<>(null);

    /**
     * Constructor going to create a image view with empty image.
     */
    public LoadingImageView() {
        // A null image means the progress indicator is shown until an image is set.
        this(null);
    }

    /**
     * Constructor going to create image view with default image.
     *
     * @param image - the image which should be displayed by default
     */
    public LoadingImageView(Image image) {
        // The initial image decides which child is visible first, because both visibility bindings
        // below read this property.
        m_imageProperty.set(image);

        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        m_imageView.imageProperty().bind(m_imageProperty);
        m_imageView.setPreserveRatio(true);

        // The two conditions are exact opposites, so the indicator and the image view are never
        // shown together.
        FXUtil.bindManagedAndVisible(m_imageProperty.isNull(), m_imageLoadingIndicator);
        FXUtil.bindManagedAndVisible(m_imageProperty.isNotNull(), m_imageView);

        // The max size keeps the StackPane from stretching the indicator over the whole area; it
        // stays 30x30 and centred.
        m_imageLoadingIndicator.setPrefSize(30, 30);
        m_imageLoadingIndicator.setMaxSize(30, 30);

        // The image view is added last, so it lies on top in the stack.
        getChildren().addAll(m_imageLoadingIndicator, m_imageView);
    }

    /**
     * Property which defines the image which should be displayed.
     *
     * @return property for image
     */
    public ObjectProperty<Image> imageProperty() {
        return m_imageProperty;
    }

    /**
     * Gets image which is displayed. If image is null, a progress indicator will be displayed.
     *
     * @return the image which is shown or null if loading indicator is shown
     */
    public Image getImage() {
        return m_imageProperty.get();
    }

    /**
     * Sets a image to display.
     *
     * @param image - the image to display
     */
    public void setImage(Image image) {
        m_imageProperty.set(image);
    }

    /**
     * Property to define the width how the image should scale.
     *
     * @return the fit width property of the image
     */
    public DoubleProperty fitWidthProperty() {
        // The fit size goes to the inner image view. With preserve ratio set, the image is scaled
        // to fit inside both limits.
        return m_imageView.fitWidthProperty();
    }

    /**
     * See {@link #fitWidthProperty()}.
     *
     * @return the width the image should be scaled.
     */
    public double getFitWidth() {
        return m_imageView.getFitWidth();
    }

    /**
     * See {@link #fitWidthProperty()}.
     *
     * @param width - the width the image should be scaled.
     */
    public void setFitWidth(double width) {
        m_imageView.setFitWidth(width);
    }

    /**
     * Property to define the height how the image should scale.
     *
     * @return the fit height property of the image
     */
    public DoubleProperty fitHeightProperty() {
        return m_imageView.fitHeightProperty();
    }

    /**
     * See {@link #fitHeightProperty()}.
     *
     * @return the height the image should be scaled.
     */
    public double getFitHeight() {
        return m_imageView.getFitHeight();
    }

    /**
     * See {@link #fitHeightProperty()}.
     *
     * @param height - the height the image should be scaled.
     */
    public void setFitHeight(double height) {
        m_imageView.setFitHeight(height);
    }
}
