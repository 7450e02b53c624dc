/*
 * Combines a TimeTextField with a column of up and down buttons, so a time held in milliseconds
 * can be stepped by a fixed number of seconds. The buttons and the Up and Down keys in the field
 * all call increment or decrement. Those read the field's committed time, add or subtract the
 * step, and write the result back through the field's setTime. Button sizes are bindings on the
 * field's height, so they follow the field when its height changes. The time value and its
 * property live in the field, and this class forwards to them.
 */
package de.galrivio.sopas.fxgui.controls;

import javafx.beans.binding.NumberBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;

/**
 * A TimeSpinner is used to select either a time in standard format or via
 * buttons in increasing or decreasing order.
 *
 */
public class TimeSpinner extends HBox
{
    private TimeTextField m_timeField;
    /**
     * The step is in seconds, not milliseconds: increment and decrement multiply it by 1000, so
     * the default of 1 moves the time by 1000 ms.
     */
    private ObjectProperty<Integer> m_stepWidthProperty = new SimpleObjectProperty<Integer>();

    /**
     * This is half the base width and the full height of each arrow triangle, giving a base of 8
     * and a height of 4.
     */
    private static final double ARROW_SIZE = 4;

    private final Button m_incrementButton;
    private final Button m_decrementButton;
    private final NumberBinding m_buttonHeight;
    private final NumberBinding m_spacing;

    public TimeSpinner()
    {
        // Starts at zero with a step of one second.
        this("00:00:00", 1);
    }

    public TimeSpinner(String value, Integer stepWidth)
    {
        setId("TimeSpinner");
        m_stepWidthProperty.set(stepWidth);
        m_timeField = new TimeTextField(value);
        m_timeField.getStyleClass().add("SpinnerField");
        m_timeField.setAlignment(Pos.BASELINE_RIGHT);

        // A filter rather than a handler, so it runs before the TextField's own key handling;
        // consuming the event keeps Up and Down from reaching that handling.
        m_timeField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(final KeyEvent keyEvent)
            {
                if (keyEvent.getCode() == KeyCode.DOWN)
                {
                    decrement();
                    keyEvent.consume();
                }
                if (keyEvent.getCode() == KeyCode.UP)
                {
                    increment();
                    keyEvent.consume();
                }
            }
        });

        Path l_arrowUp = new Path();
        l_arrowUp.getStyleClass().add("SpinnerArrow");
        // The triangle has its base on y = 0 and its tip at y = -4, which points up because JavaFX
        // y grows downward; mouse transparency lets clicks on it reach the button under it in the
        // StackPane.
        l_arrowUp.getElements().addAll(new PathElement[] { new MoveTo(-ARROW_SIZE, 0), new LineTo(ARROW_SIZE, 0), new LineTo(0, -ARROW_SIZE),
                new LineTo(-ARROW_SIZE, 0) });
        l_arrowUp.setMouseTransparent(true);

        Path l_arrowDown = new Path();
        l_arrowDown.getStyleClass().add("SpinnerArrow");
        // The same triangle mirrored, with its tip at y = +4 so it points down.
        l_arrowDown.getElements().addAll(new PathElement[] { new MoveTo(-ARROW_SIZE, 0), new LineTo(ARROW_SIZE, 0), new LineTo(0, ARROW_SIZE),
                new LineTo(-ARROW_SIZE, 0) });
        l_arrowDown.setMouseTransparent(true);

        // For a field height h, each button gets (h - 4) / 2, and m_spacing reduces to h - 2 - (h
        // - 4) = 2 for any h. With h = 24 the up button is 10 + 2 = 12 high and the down button
        // 10, together 22.
        m_buttonHeight = m_timeField.heightProperty().subtract(4).divide(2);
        m_spacing = m_timeField.heightProperty().subtract(2).subtract(m_buttonHeight.multiply(2));

        VBox l_buttons = new VBox();
        l_buttons.getStyleClass().add("SpinnerButtons");

        m_incrementButton = new Button();
        m_incrementButton.getStyleClass().add("SpinnerButtonUp");
        // The width equals the field height, so the button column is as wide as the field is tall.
        m_incrementButton.prefWidthProperty().bind(m_timeField.heightProperty());
        m_incrementButton.minWidthProperty().bind(m_timeField.heightProperty());
        // Min, pref and max are all bound, so the VBox cannot stretch or shrink the button away
        // from the computed height; the upper button carries the 2 extra pixels.
        m_incrementButton.maxHeightProperty().bind(m_buttonHeight.add(m_spacing));
        m_incrementButton.prefHeightProperty().bind(m_buttonHeight.add(m_spacing));
        m_incrementButton.minHeightProperty().bind(m_buttonHeight.add(m_spacing));
        // Kept out of focus traversal, so Tab moves past the buttons.
        m_incrementButton.setFocusTraversable(false);
        m_incrementButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(final ActionEvent ae)
            {
                increment();
                ae.consume();
            }
        });

        StackPane l_incPane = new StackPane();
        l_incPane.getChildren().addAll(m_incrementButton, l_arrowUp);
        l_incPane.setAlignment(Pos.CENTER);

        m_decrementButton = new Button();
        m_decrementButton.getStyleClass().add("SpinnerButtonDown");
        m_decrementButton.prefWidthProperty().bind(m_timeField.heightProperty());
        m_decrementButton.minWidthProperty().bind(m_timeField.heightProperty());
        m_decrementButton.maxHeightProperty().bind(m_buttonHeight);
        m_decrementButton.prefHeightProperty().bind(m_buttonHeight);
        m_decrementButton.minHeightProperty().bind(m_buttonHeight);
        m_decrementButton.setFocusTraversable(false);
        m_decrementButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(final ActionEvent ae)
            {
                decrement();
                ae.consume();
            }
        });

        StackPane l_decPane = new StackPane();
        l_decPane.getChildren().addAll(m_decrementButton, l_arrowDown);
        l_decPane.setAlignment(Pos.CENTER);

        l_buttons.getChildren().addAll(l_incPane, l_decPane);

        getChildren().addAll(m_timeField, l_buttons);
    }

    private void increment()
    {
        // Works from the time property, not the text, so characters typed but not yet confirmed
        // are overwritten once the stepped time differs and the field's listener rewrites the
        // text.
        long l_time = m_timeField.getTime();
        l_time = l_time + m_stepWidthProperty.get() * 1000;
        m_timeField.setTime(l_time);
    }

    private void decrement()
    {
        long l_time = m_timeField.getTime();
        // A result below zero is dropped by TimeTextField.setTime: with 500 ms and a 1 s step the
        // time stays at 500 ms.
        l_time = l_time - m_stepWidthProperty.get() * 1000;
        m_timeField.setTime(l_time);
    }

    /**
     * Negative values are ignored by the field; the text follows through the field's time
     * listener.
     */
    public final void setTime(long millis)
    {
        m_timeField.setTime(millis);
    }

    public long getTime()
    {
        return m_timeField.getTime();
    }

    /**
     * Returns the field's own property, so listeners and bindings on it see changes from the
     * buttons, the keys and parsed input alike.
     */
    public LongProperty timeProperty()
    {
        return m_timeField.timeProperty();
    }

    /**
     * The tooltip goes on the text field only, not on the buttons.
     */
    public void setTooltip(Tooltip tooltip)
    {
        m_timeField.setTooltip(tooltip);
    }
}
