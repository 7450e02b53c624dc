/*
 * Shows message boxes and decision boxes on the JavaFX application thread for callers on any
 * thread. Each call first resolves the owner window in verifyOwner and then builds the dialog
 * inside a task for the FX thread. handle schedules that task with Platform.runLater and returns
 * at once, while both handleAndWait variants pass it to FXUtil.callLaterAndWait and return its
 * result. createMessageBox maps the MessageBoxContent type onto one of four MessageBox builders,
 * and the two translate methods convert between MessageOption and DialogOption in both directions.
 * Decision boxes use the inner DecisionDialog, which shows one image button per option and records
 * the enum value of the button clicked.
 */
package de.galrivio.sopas.one.toolkit.fx.messagebox;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * A concrete Message box handler for javafx applications.
 */
public class FXMessageBoxHandler implements IMessageBoxHandler {

    private static final Logger LOG = Logger.getLogger(FXMessageBoxHandler.class.getName());

    /**
     * When set, verifyOwner replaces m_owner with this node's window on every call, so the owner
     * follows the node if it moves to another window.
     */
    private final Node   m_parent;

    /**
     * Not final, because verifyOwner may reassign it. It is read later inside the FX tasks by
     * createMessageBox and by the DecisionDialog constructor.
     */
    private Window m_owner;

    /**
     * Uses a fixed owner window. Passing null makes every later call throw in verifyOwner.
     */
    public FXMessageBoxHandler(Window owner) {
        this(owner, null);
    }

    /**
     * The owner window is taken from the scene of the given node each time a box is shown.
     *
     * @param component Node whose window owns the message boxes.
     */
    public FXMessageBoxHandler(Node component) {
        this(null, component);
    }

    private FXMessageBoxHandler(Window owner, Node parent) {
        m_owner = owner;
        m_parent = parent;
    }

    /**
     * Runs before any task is scheduled, so a missing owner fails on the caller's thread. If a
     * parent node is set, it must already be in a scene, because getScene() returns null otherwise
     * and the call throws NullPointerException.
     */
    private void verifyOwner() {
        if (m_parent != null) {
            m_owner = m_parent.getScene().getWindow();
        }

        if (m_owner != null) {
            return;
        }
        throw new NullPointerException("Owner must not be null!");
    }

    @Override
    public final void handle(final MessageBoxContent messageBoxContent) {
        verifyOwner();

        // The result of showModal is discarded, and the box may appear after this method has
        // already returned.
        Platform.runLater(() -> createMessageBox(messageBoxContent).showModal());
    }

    @Override
    public final MessageOption handleAndWait(final MessageBoxContent messageBoxContent) {
        verifyOwner();

        try {
            // The DialogOption from showModal is mapped back to a MessageOption; null stays null.
            return translate(FXUtil.callLaterAndWait(() -> createMessageBox(messageBoxContent).showModal()));
        } catch (InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing message box.", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public final <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent) {
        verifyOwner();
        
        try {
            return FXUtil.callLaterAndWait(() -> {
                DecisionDialog<T> l_dialog = new DecisionDialog<T>(decisionBoxContent);
                DialogOption l_option = l_dialog.showModal();
                if (l_option == DialogOption.OK) {
                    return l_dialog.getResult();
                }
                return null;
            });
        } catch (InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing message box.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Called only from inside FX-thread tasks. Each type reads a different subset of the content:
     * INFO takes the silent ID; ERROR takes the throwable and details text; WARNING takes the
     * details text and the answerable flag; QUESTION takes the default option, the silent pair and
     * the timeout.
     */
    private MessageBox createMessageBox(final MessageBoxContent messageBoxContent) {
        switch (messageBoxContent.getType()) {
            case INFO:
                return MessageBox.InfoBuilder.create()
                                    .owner(m_owner)
                                    .dialogTitle(messageBoxContent.getDialogTitle())
                                    .title(messageBoxContent.getTitle())
                                    .message(messageBoxContent.getMessage())
                                    .silent(messageBoxContent.getSilentID())
                                    .build();

            case ERROR:
                return MessageBox.ErrorBuilder.create()
                                    .owner(m_owner)
                                    .dialogTitle(messageBoxContent.getDialogTitle())
                                    .title(messageBoxContent.getTitle())
                                    .message(messageBoxContent.getMessage())
                                    .details(messageBoxContent.getThrowable())
                                    .detailsTxt(messageBoxContent.getDetailsText())
                                    .build();

            case WARNING:
                return MessageBox.WarningBuilder.create()
                                    .owner(m_owner)
                                    .dialogTitle(messageBoxContent.getDialogTitle())
                                    .title(messageBoxContent.getTitle())
                                    .message(messageBoxContent.getMessage())
                                    .detailsTxt(messageBoxContent.getDetailsText())
                                    .answerable(messageBoxContent.isAnswerable())
                                    .build();

            case QUESTION:
                MessageBox.QuestionBuilder l_builder = MessageBox.QuestionBuilder.create()
                                    .owner(m_owner)
                                    .dialogTitle(messageBoxContent.getDialogTitle())
                                    .title(messageBoxContent.getTitle())
                                    .message(messageBoxContent.getMessage())
                                    .defaultOption(translate(messageBoxContent.getDefaultOption()))
                                    .silent(messageBoxContent.getSilentID(), translate(messageBoxContent.getSilentOption()))
                                    .timeout(messageBoxContent.getTimeout());

                // hideCancel takes no argument, so it is called only when the flag is set.
                if (messageBoxContent.isHideCancel()) {
                    l_builder.hideCancel();
                }
                return l_builder.build();

            default:
                // Any type constant without a case above ends here.
                throw new IllegalArgumentException(new StringBuilder().append("Unknown MessageType: ")
                                                                            .append(messageBoxContent.getType())
                                                                            .toString());
        }
    }

    /**
     * Maps by name: for example YES becomes DialogOption.YES. null returns null, so unset options
     * pass through, and CANCEL or any other constant becomes CANCEL.
     */
    private static DialogOption translate(final MessageOption messageOption) {
        if (messageOption == null) {
            return null;
        }

        switch (messageOption) {
            case OK:
                return DialogOption.OK;
            case YES:
                return DialogOption.YES;
            case NO:
                return DialogOption.NO;
            case CANCEL:
            default:
                return DialogOption.CANCEL;
        }
    }

    /**
     * The reverse of the mapping above, with the same rules: null stays null, and anything not OK,
     * YES or NO becomes CANCEL.
     */
    private static MessageOption translate(final DialogOption messageOption) {
        if (messageOption == null) {
            return null;
        }

        switch (messageOption) {
            case OK:
                return MessageOption.OK;
            case YES:
                return MessageOption.YES;
            case NO:
                return MessageOption.NO;
            case CANCEL:
            default:
                return MessageOption.CANCEL;
        }
    }

    /**
     * An inner, non-static class, so its constructor reads the enclosing handler's m_owner, which
     * verifyOwner resolved just before. m_result stays null until an option button is clicked.
     */
    private class DecisionDialog<T extends Enum<T>> extends Dialog {

        private final DecisionBoxContent<T> m_content;
        private T m_result = null;

        DecisionDialog(final DecisionBoxContent<T> content) {
            super(m_owner, true, false, content.getDialogTitle());
            this.m_content = content;
            setValid(false);
        }

        @Override
        protected Node createContent() {
            // Pins the title label to the top-left corner. Below it, an option column is offset 43
            // down and 20 in, holding the message and then one row per option.
            AnchorPane l_parent = new AnchorPane();

            Label l_titleLabel = new Label(m_content.getTitle());
            AnchorPane.setTopAnchor(l_titleLabel, 0d);
            AnchorPane.setLeftAnchor(l_titleLabel, 0d);

            VBox l_optionContainer = new VBox(20);
            AnchorPane.setTopAnchor(l_optionContainer, 43d);
            AnchorPane.setLeftAnchor(l_optionContainer, 20d);

            Label l_message = new Label(m_content.getMessage());
            l_message.setWrapText(true);
            // A preferred width of 0 with an unbounded maximum makes the label's width come from
            // its container instead of the text length, so long messages wrap. A value of -1 is
            // Region.USE_COMPUTED_SIZE, so the height follows the wrapped text.
            l_message.setMinWidth(0d);
            l_message.setPrefWidth(0d);
            l_message.setMaxWidth(Double.MAX_VALUE);
            l_message.setMinHeight(-1d);
            l_message.setPrefHeight(-1d);
            l_message.setMaxHeight(Double.MAX_VALUE);
            AnchorPane.setLeftAnchor(l_message, 0d);
            AnchorPane.setRightAnchor(l_message, 0d);
            l_optionContainer.getChildren().add(l_message);

            // Rows follow the order of getOptions. Each row holds a button showing only the
            // option's image, next to its headline above its details.
            for (final DecisionBoxContent.Option<T> l_option : m_content.getOptions()) {
                HBox l_hbox = new HBox(20);
                VBox l_vbox = new VBox(7);

                // Each option needs a non-null image URL, or toExternalForm throws here.
                Image l_image = new Image(l_option.getImage().toExternalForm());
                ImageView l_imageView = new ImageView(l_image);
                // The image is scaled to 32x32 whatever its source size.
                l_imageView.setFitWidth(32d);
                l_imageView.setFitHeight(32d);


                Button l_button = new Button();
                l_button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                l_button.setGraphic(l_imageView);
                // The id is "do-" plus the lowercased enum name, so the constant YES gives the id
                // do-yes.
                l_button.setId(new StringBuilder().append("do-").append(l_option.getValue().name().toLowerCase()).toString());
                l_button.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        // The result is stored before onOKAction runs, so it is already in place
                        // when handleAndWait reads getResult after showModal returns.
                        m_result = l_option.getValue();
                        onOKAction(event);
                    }
                });

                Label l_headlineLabel = new Label(l_option.getHeadline());

                Label l_detailsLabel = new Label(l_option.getDetails());

                l_vbox.getChildren().addAll(l_headlineLabel, l_detailsLabel);
                l_hbox.getChildren().addAll(l_button, l_vbox);
                l_optionContainer.getChildren().add(l_hbox);
            }


            l_parent.getChildren().addAll(l_titleLabel, l_optionContainer);
            return l_parent;
        }

        /**
         * Null unless an option button was clicked.
         */
        public T getResult() {
            return m_result;
        }
    }
}
