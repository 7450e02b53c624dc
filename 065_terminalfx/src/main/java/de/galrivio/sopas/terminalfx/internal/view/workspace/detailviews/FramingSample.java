package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.data.framing.FramingType;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/*
 * Represents a sample for Framing to show to the user for informative purposes.
 */
public class FramingSample extends HBox {

    // region [Fields] --------------------------------------------------------------------------------------------------------------------------

    // labels
    private final Label m_startLabel;
    private final Label m_endLabel;
    private final Label m_sampleData;

    // endregion

    // region [Constructor] ---------------------------------------------------------------------------------------------------------------------

    public FramingSample(Framing framing, String sampleData) {
        // No spacing for EMPTY, since it has no frame labels and only the sample text shows.
        super(framing.getType().equals(FramingType.EMPTY) ? 0 : 5);

        // The id is the framing type's string in lower case, for styling each sample.
        setId("framing-sample-" + framing.getType().toString().toLowerCase());

        // create start frame label

        m_startLabel = new Label(framing.getStartFrameString());
        // The binding replaces the initial text and keeps the label in step with the framing, for
        // example after edits to the custom frames.
        m_startLabel.textProperty().bind(Bindings.createStringBinding(() -> framing.getStartFrameString(), framing.startFrameStringProperty()));
        m_startLabel.getStyleClass().add("framing-sample-start");
        // Lets the label grow to the full row height instead of its preferred height.
        m_startLabel.setMaxHeight(Double.MAX_VALUE);

        // show label only when start frame has content

        FXUtil.bindManagedAndVisible(m_startLabel.textProperty().isNotEmpty(), m_startLabel);

        // create sample data label

        m_sampleData = new Label(sampleData);
        m_sampleData.getStyleClass().add("framing-sample-data");
        // Lets the label grow to the full row height like the frame labels.
        m_sampleData.setMaxHeight(Double.MAX_VALUE);

        // create end frame label

        m_endLabel = new Label(framing.getEndFrameString());
        // Kept in step with the framing's end frame string, like the start label.
        m_endLabel.textProperty().bind(Bindings.createStringBinding(() -> framing.getEndFrameString(), framing.endFrameStringProperty()));
        m_endLabel.getStyleClass().add("framing-sample-end");
        m_endLabel.setMaxHeight(Double.MAX_VALUE);

        // show label only when end frame has content

        FXUtil.bindManagedAndVisible(m_endLabel.textProperty().isNotEmpty(), m_endLabel);

        // add all labels

        getChildren().addAll(m_startLabel, m_sampleData, m_endLabel);
    }

    // endregion
}
