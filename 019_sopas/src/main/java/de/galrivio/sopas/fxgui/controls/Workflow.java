/*
 * Builds a horizontal bar of toggle buttons that share one ToggleGroup, so at most one is selected
 * at a time. Workflow steps go into a first inner box with chained arrow shapes (rounded start,
 * notched middles, rounded end), and extra buttons go into a second box with fully rounded shapes.
 * Each button's width is measured once during construction by styling it in a throwaway scene.
 * These widths are applied as preferred widths during layout. Selection is read and set by index
 * into the combined list, workflow steps first.
 */
package de.galrivio.sopas.fxgui.controls;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.compound.RadioggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.VLineTo;

/**
 * Workflow bar in UI that represents and controls a sequence of states (represented as toggle buttons)
 */
public class Workflow extends HBox {

    /**
     * Added to every measured preferred width, so a button measuring 80 is given 100.
     */
    private static final double FONTWEIGHT_COMPENSATION = 20.0;
    /**
     * Added to the summed button widths of each inner box.
     */
    private static final double WORKFLOW_GROUP_PADDING = 20.0;
    /**
     * Workflow steps followed by additional buttons; m_buttonWidths and the selection index use
     * this same order.
     */
    private final List<RadioggleButton> m_buttons;
    private final double[] m_buttonWidths;
    /**
     * One group spans both inner boxes, so selecting an additional button deselects any workflow
     * step.
     */
    private final ToggleGroup m_group;

    public Workflow(RadioggleButton... buttons) {
        // All varargs buttons become workflow steps and no additional buttons are added.
        this(Arrays.asList(buttons), Collections.<RadioggleButton>emptyList());
    }

    public Workflow(List<RadioggleButton> workflowButtons, List<RadioggleButton> additionalButtons) {
        // At least one step is required because the first one is used as the start shape and is
        // preselected.
        if (null == workflowButtons || workflowButtons.isEmpty()) {
            throw new IllegalArgumentException("Workflow requires some workflow steps!");
        }
        HBox workflowBox = new HBox();
        HBox additionalBox = new HBox();
        m_group = new ToggleGroup();
        getStyleClass().add("wf-panel");
        setId("workflow-panel");

        // determine auto-size for buttons
        m_buttons = new ArrayList<>(workflowButtons.size() + additionalButtons.size());
        m_buttons.addAll(workflowButtons);
        m_buttons.addAll(additionalButtons);
        // Widths must be known before any shape is built, since every shape is drawn to its
        // button's measured width.
        m_buttonWidths = determineBtnWidth(m_buttons);

        RadioggleButton startButton = workflowButtons.get(0);
        startButton.getStyleClass().add("wf-step-0");
        // Keeps the path at its own coordinates instead of stretching it to the button bounds, so
        // the arrow tips keep a fixed depth of 5 and a height of 32.
        startButton.setScaleShape(false);
        startButton.setShape(createButtonShapeStep0(m_buttonWidths[0]));
        startButton.setToggleGroup(m_group);
        // The start step is selected initially, so getSelectedIndex returns 0 right after
        // construction.
        startButton.setSelected(true);
        workflowBox.getChildren().add(startButton);

        for (int i = 1; i < workflowButtons.size(); i++) {
            RadioggleButton button = workflowButtons.get(i);
            button.setScaleShape(false);
            // With a single workflow step this loop does not run, and the start shape alone closes
            // the bar.
            if (i == workflowButtons.size() - 1) {
                button.getStyleClass().add("wf-step-n");
                button.setShape(createButtonShapeStepN(m_buttonWidths[i]));
            } else {
                button.getStyleClass().add("wf-step-middle");
                button.setShape(createButtonShapeStepMiddle(m_buttonWidths[i]));
            }
            // The negative left margin overlaps each step with its predecessor, so the arrow tip
            // and the notch meet without a gap.
            HBox.setMargin(button, new Insets(0.0, 0.0, 0.0, -1.5));
            button.setToggleGroup(m_group);
            workflowBox.getChildren().add(button);
        }

        for (int i = 0; i < additionalButtons.size(); i++) {
            RadioggleButton button = additionalButtons.get(i);
            button.setScaleShape(false);
            button.getStyleClass().add("wf-step-n");
            // Additional button i reads the width stored after all workflow steps; with 3 steps,
            // the second extra button uses index 4.
            button.setShape(createButtonShapeForAdditionalStep(m_buttonWidths[workflowButtons.size() + i]));
            button.setToggleGroup(m_group);
            HBox.setMargin(button, new Insets(0.0));
            additionalBox.getChildren().add(button);
        }

        this.getChildren().addAll(workflowBox, additionalBox);
    }

    /**
     * Rounded on the left with radius 3 and pointed on the right, with the tip at (maxWidth, 16)
     * on a height of 32.
     */
    private Path createButtonShapeStep0(double maxWidth) {
        return new Path(
                new MoveTo(3.0, 0.0),
                new HLineTo(maxWidth - 5),
                new LineTo(maxWidth, 16.0),
                new LineTo(maxWidth - 5, 32.0),
                new HLineTo(3.0),
                bottomLeftArc(),
                new VLineTo(3.0),
                topLeftArc());
    }

    /**
     * The left notch cuts 5 in at y = 16 to receive the previous step's tip, and the right side
     * points outward like the start shape.
     */
    private Path createButtonShapeStepMiddle(double maxWidth) {
        return new Path(
                new MoveTo(0.0, 0.0),
                new HLineTo(maxWidth - 5),
                new LineTo(maxWidth, 16.0),
                new LineTo(maxWidth - 5, 32.0),
                new HLineTo(0.0),
                new LineTo(5.0, 16.0),
                new LineTo(0.0, 0.0));
    }

    /**
     * Notched on the left like a middle step, with rounded corners on the right.
     */
    private Path createButtonShapeStepN(double maxWidth) {
        return new Path(
                new MoveTo(0.0, 0.0),
                new HLineTo(maxWidth - 3.0),
                topRightArc(maxWidth),
                new VLineTo(29.0),
                bottomRightArc(maxWidth),
                new HLineTo(0.0),
                new LineTo(5.0, 16.0),
                new LineTo(0.0, 0.0));
    }

    /**
     * A plain rounded rectangle with all four corners rounded, since additional buttons are not
     * chained.
     */
    private Path createButtonShapeForAdditionalStep(double maxWidth) {
        return new Path(
                new MoveTo(3.0, 0.0),
                new HLineTo(maxWidth - 3.0),
                topRightArc(maxWidth),
                new VLineTo(29.0),
                bottomRightArc(maxWidth),
                new HLineTo(3.0),
                bottomLeftArc(),
                new VLineTo(3.0),
                topLeftArc());
    }

    private PathElement topLeftArc() {
        return new ArcTo(3.0, 3.0, 0.0, 3.0, 0.0, false, true);
    }

    private ArcTo bottomLeftArc() {
        return new ArcTo(3.0, 3.0, 0.0, 0.0, 29.0, false, true);
    }

    private PathElement bottomRightArc(double maxWidth) {
        return new ArcTo(3.0, 3.0, 0.0, maxWidth - 3.0, 32.0, false, true);
    }

    private PathElement topRightArc(double maxWidth) {
        return new ArcTo(3.0, 3.0, 0.0, maxWidth, 3.0, false, true);
    }

    /**
     * Each button is placed in a temporary HBox carrying the control stylesheet and becomes the
     * root of a new Scene. applyCss then resolves its styles, so prefWidth reflects the styled
     * font and padding. Adding the button to a workflow box later moves it out of the holder.
     */
    private double[] determineBtnWidth(final List<RadioggleButton> buttons) {
        final double[] widths = new double[buttons.size()];
        FXUtil.runLaterAndWait(() -> {
            for (int i = 0; i < buttons.size(); i++) {
                // dummy initialization to determine preferred size
                HBox holder = new HBox();
                holder.getStylesheets().add(Workflow.class.getResource("sick-controls.css").toExternalForm());
                holder.getChildren().add(buttons.get(i));
                new Scene(holder);
                buttons.get(i).applyCss();
                widths[i] = buttons.get(i).prefWidth(-1) + FONTWEIGHT_COMPENSATION;
            }
        });
        return widths;
    }

    @Override
    protected double computePrefWidth(double height) {
        // The counter runs across both inner boxes, which matches m_buttons because the workflow
        // box is added before the additional box.
        int buttonIndex = 0;
        for (Node node : getChildrenUnmodifiable()) {
            if (node instanceof HBox) {
                double totalSize = 0;
                for (Node button : ((HBox) node).getChildrenUnmodifiable()) {
                    if (button instanceof RadioggleButton) {
                        double prefSize = m_buttonWidths[buttonIndex++];
                        ((RadioggleButton) button).setPrefWidth(prefSize);
                        totalSize += prefSize;
                    }
                }
                ((HBox) node).setPrefWidth(totalSize + WORKFLOW_GROUP_PADDING);
            }
        }
        return super.computePrefWidth(height);
    }

    /**
     * returns the selected state
     *
     * @return control position in the workflow bar, or -1 in case no button is selected
     */
    public int getSelectedIndex() {
        Toggle selected = m_group.getSelectedToggle();
        // indexOf yields -1 if the selected toggle is not one of this bar's buttons.
        return selected == null ? -1 : m_buttons.indexOf(selected);
    }

    /**
     * changing the selected state directly
     *
     * @param pos index to select
     */
    public void setSelectedIndex(Integer pos) {
        // Positions that are out of range or belong to a hidden button are ignored, and the
        // current selection stays unchanged.
        if (pos >= 0 && pos < m_buttons.size() && m_buttons.get(pos).isVisible()) {
            m_group.selectToggle(m_buttons.get(pos));
        }
    }
}
