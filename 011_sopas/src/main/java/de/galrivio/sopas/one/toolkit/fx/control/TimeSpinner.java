/*
 * Wraps a TimeTextField in a spinner with up and down arrow buttons, so a time value can be typed
 * or stepped. The Up and Down keys and the two buttons all call increment or decrement, which read
 * the field's time, shift it by the step width times 1000 and write it back. The buttons take
 * their size from the field's height through bindings, so they follow the field's layout. The time
 * itself lives only in the text field; the public accessors pass straight through to it.
 */
package de.galrivio.sopas.one.toolkit.fx.control;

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

public class TimeSpinner extends HBox {

    private TimeTextField m_timeField;
    /**
     * Holds the step in the units the field's time uses divided by 1000. It must be non-null
     * before a step runs, since increment and decrement unbox it.
     */
    private ObjectProperty<Integer> m_stepWidthProperty = new SimpleObjectProperty<>();

    private static final double ARROW_SIZE = 4;

    private final Button m_incrementButton;
    private final Button m_decrementButton;

    private final NumberBinding m_buttonHeight;
    private final NumberBinding m_spacing;

    public TimeSpinner() {
        this("00:00:00", 1);
    }

    public TimeSpinner(String value, Integer stepWidth) {
        setId("TimeSpinner");

        m_stepWidthProperty.set(stepWidth);
        m_timeField = new TimeTextField(value);
        m_timeField.getStyleClass().add("SpinnerField");
        m_timeField.setAlignment(Pos.BASELINE_RIGHT);
        // This is a filter, not a handler, so it runs before the text field sees the key.
        // Consuming Up and Down keeps the field from also handling those keys.
        m_timeField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.DOWN) {
                    decrement();
                    keyEvent.consume();
                }

                if (keyEvent.getCode() == KeyCode.UP) {
                    increment();
                    keyEvent.consume();
                }
            }
        });

        // Draws a triangle 8 wide and 4 tall whose tip points up. It is mouse transparent so that
        // clicks on it fall through to the button beneath.
        Path l_arrowUp = new Path();
        l_arrowUp.getStyleClass().add("SpinnerArrow");
        l_arrowUp.getElements().addAll(
                new MoveTo(-ARROW_SIZE, 0),
                new LineTo(ARROW_SIZE, 0),
                new LineTo(0, -ARROW_SIZE),
                new LineTo(-ARROW_SIZE, 0)
        );
        l_arrowUp.setMouseTransparent(true);

        Path l_arrowDown = new Path();
        l_arrowDown.getStyleClass().add("SpinnerArrow");
        l_arrowDown.getElements().addAll(
                new MoveTo(-ARROW_SIZE, 0),
                new LineTo(ARROW_SIZE, 0),
                new LineTo(0, ARROW_SIZE),
                new LineTo(-ARROW_SIZE, 0)
        );
        l_arrowDown.setMouseTransparent(true);

        // Button heights are derived from the height of the text field
        m_buttonHeight = m_timeField.heightProperty().subtract(4).divide(2);
        // This always comes to 2: for a field height of 30, the button height is (30 - 4) / 2 = 13
        // and the spacing is 30 - 2 - 26 = 2.
        m_spacing = m_timeField.heightProperty().subtract(2).subtract(m_buttonHeight.multiply(2));

        VBox l_buttons = new VBox();
        l_buttons.getStyleClass().add("SpinnerButtons");

        m_incrementButton = new Button();
        m_incrementButton.getStyleClass().add("SpinnerButtonUp");
        // Binding the width to the field height keeps the button column as wide as the field is
        // tall.
        m_incrementButton.prefWidthProperty().bind(m_timeField.heightProperty());
        m_incrementButton.minWidthProperty().bind(m_timeField.heightProperty());
        // The upper button also takes the spacing, so with a field height of 30 it is 15 high and
        // the lower one 13. Together they come to the field height minus 2.
        m_incrementButton.maxHeightProperty().bind(m_buttonHeight.add(m_spacing));
        m_incrementButton.prefHeightProperty().bind(m_buttonHeight.add(m_spacing));
        m_incrementButton.minHeightProperty().bind(m_buttonHeight.add(m_spacing));
        // Keeping both buttons out of focus traversal leaves keyboard focus on the field, where
        // the Up and Down filter works.
        m_incrementButton.setFocusTraversable(false);
        m_incrementButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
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
        m_decrementButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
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

    private void increment() {
        long l_time = m_timeField.getTime();
        // With a step width of 5 the time grows by 5000. The product is computed in int before it
        // is added to the long.
        l_time += m_stepWidthProperty.get()*1000;
        m_timeField.setTime(l_time);
    }

    private void decrement() {
        long l_time = m_timeField.getTime();
        l_time -= m_stepWidthProperty.get()*1000;
        m_timeField.setTime(l_time);
    }

    public final void setTime(long time) {
        m_timeField.setTime(time);
    }

    public long getTime() {
        return m_timeField.getTime();
    }

    public LongProperty timeProperty() {
        return m_timeField.timeProperty();
    }

    public void setTooltip(Tooltip tooltip) {
        m_timeField.setTooltip(tooltip);
    }
}
