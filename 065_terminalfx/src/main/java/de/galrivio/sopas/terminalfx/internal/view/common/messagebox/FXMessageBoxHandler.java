package de.galrivio.sopas.terminalfx.internal.view.common.messagebox;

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
 * Handles message boxes shown in SOPAS ET.
 */
public class FXMessageBoxHandler implements IMessageBoxHandler
{
    /** Logger. */
    private static final Logger LOG = Logger.getLogger(FXMessageBoxHandler.class.getName());

    /** Parent node of the message box. */
    private final Node m_parent;

    /** Owner window of the message box. */
    private Window m_owner;

    /**
     * @param owner
     *            Owner window of the message box.
     */
    public FXMessageBoxHandler(final Window owner)
    {
        this(owner, null);
    }

    /**
     * @param parent
     *            Parent node of the message box.
     */
    public FXMessageBoxHandler(final Node parent)
    {
        this(null, parent);
    }

    /**
     * The constructor.
     * 
     * @param owner
     *            Owner window of the message box.
     * @param parent
     *            Parent node of the message box.
     */
    private FXMessageBoxHandler(final Window owner, final Node parent)
    {
        super();

        m_owner = owner;
        m_parent = parent;
    }

    /**
     * Verifies that the owner is not null. If the parent is not null the owner is taken from the parent node.
     */
    private void verifyOwner()
    {
        // The parent takes precedence over an owner given at construction. Its window is read
        // again on every call, so it follows the node's current scene. A parent not attached to a
        // scene makes getScene() return null, and this line then throws NullPointerException.
        if (m_parent != null)
        {
            // The parent is NOT null so we get its window.
            m_owner = m_parent.getScene().getWindow();
        }

        if (m_owner == null)
        {
            // No owner(window) found so we cannot show a message box without a parent.
            throw new NullPointerException("Owner must not be null!");
        }
    }

    /**
     * Shows a message box with the given content without waiting for it to close.
     *
     * @param messageBoxContent
     *            the message box content.
     */
    @Override
    public final void handle(final MessageBoxContent messageBoxContent)
    {
        // The owner is checked on the calling thread, so a missing owner throws to the caller
        // instead of failing later on the FX thread.
        verifyOwner();

        // The box is only scheduled. The chosen option is discarded, and errors while showing it
        // are not reported to the caller.
        Platform.runLater(() -> {
            final MessageBox l_messageBox = createMessageBox(messageBoxContent);
            l_messageBox.showModal();
        });
    }

    /**
     * Show a modal message box with the given content.
     *
     * @param messageBoxContent
     *            the message box content.
     * @return the retrieved message option.
     */
    @Override
    public final MessageOption handleAndWait(final MessageBoxContent messageBoxContent)
    {
        verifyOwner();

        try
        {
            // The box is created and shown inside the FXUtil.callLaterAndWait callback. An
            // InvocationTargetException from that call is logged and rethrown unchecked. A null
            // dialog result maps to a null MessageOption.
            return translate(FXUtil.callLaterAndWait(() -> {
                final MessageBox l_messageBox = createMessageBox(messageBoxContent);
                return l_messageBox.showModal();
            }));
        }
        catch (final InvocationTargetException l_ex)
        {
            LOG.log(Level.SEVERE, "Error on showing message box.", l_ex);
            throw new RuntimeException(l_ex);
        }
    }

    @Override
    public final <T extends Enum<T>> T handleAndWait(final DecisionBoxContent<T> decisionBoxContent)
    {
        verifyOwner();

        try
        {
            // Returns the clicked option's value only when the dialog closes with OK. Any other
            // close, such as escape or the window's close button, returns the escape option.
            return FXUtil.callLaterAndWait(() -> {
                final DecisionDialog<T> l_dialog = new DecisionDialog<>(decisionBoxContent);
                DialogOption l_option = l_dialog.showModal();

                if (l_option == DialogOption.OK)
                {
                    return l_dialog.getResult();
                }

                return decisionBoxContent.getEscapeOption();
            });
        }
        catch (final InvocationTargetException l_ex)
        {
            LOG.log(Level.SEVERE, "Error on showing message box.", l_ex);
            throw new RuntimeException(l_ex);
        }
    }

    /**
     * Creates a {@link MessageBox} using the content of the given {@link MessageBoxContent}.
     *
     * @param messageBoxContent
     *            the message box content.
     * @return the created {@link MessageBox}.
     */
    private MessageBox createMessageBox(final MessageBoxContent messageBoxContent)
    {
        // Only these four types are handled, and any other throws IllegalArgumentException. Only
        // INFO and QUESTION pass the silent id, and only QUESTION uses the default option, timeout
        // and hide-cancel flag.
        switch (messageBoxContent.getType())
        {
            case ERROR:
                return MessageBox.ErrorBuilder.create().owner(m_owner)
                        .dialogTitle(messageBoxContent.getDialogTitle()).title(messageBoxContent.getTitle())
                        .message(messageBoxContent.getMessage()).details(messageBoxContent.getThrowable())
                        .detailsTxt(messageBoxContent.getDetailsText()).build();

            case INFO:
                return MessageBox.InfoBuilder.create().owner(m_owner)
                        .dialogTitle(messageBoxContent.getDialogTitle()).title(messageBoxContent.getTitle())
                        .message(messageBoxContent.getMessage()).silent(messageBoxContent.getSilentID()).build();

            case WARNING:
                return MessageBox.WarningBuilder.create().owner(m_owner)
                        .dialogTitle(messageBoxContent.getDialogTitle()).title(messageBoxContent.getTitle())
                        .message(messageBoxContent.getMessage()).detailsTxt(messageBoxContent.getDetailsText())
                        .build();

            case QUESTION:
                MessageBox.QuestionBuilder l_questionBuilder = MessageBox.QuestionBuilder.create().owner(m_owner)
                        .dialogTitle(messageBoxContent.getDialogTitle()).title(messageBoxContent.getTitle())
                        .message(messageBoxContent.getMessage())
                        .defaultOption(translate(messageBoxContent.getDefaultOption()))
                        .silent(messageBoxContent.getSilentID(), translate(messageBoxContent.getSilentOption()))
                        .timeout(messageBoxContent.getTimeout());

                if (messageBoxContent.isHideCancel())
                {
                    l_questionBuilder.hideCancel();
                }

                return l_questionBuilder.build();

            default:
                throw new IllegalArgumentException("Unknown MessageType: " + messageBoxContent.getType());
        }
    }

    /**
     * Translates the given {@link MessageOption} into an {@link DialogOption}.
     *
     * @param messageOption
     *            the given message option.
     * @return the translated dialog option.
     */
    private static DialogOption translate(final MessageOption messageOption)
    {
        if (messageOption == null)
        {
            return null;
        }

        // Null stays null. Every option other than OK, YES and NO becomes CANCEL.
        switch (messageOption)
        {
            case OK:
                return DialogOption.OK;

            case YES:
                return DialogOption.YES;

            case NO:
                return DialogOption.NO;

            default:
                return DialogOption.CANCEL;
        }
    }

    /**
     * Translates the given {@link DialogOption} into an {@link MessageOption}.
     *
     * @param messageOption
     *            the given dialog option.
     * @return the translated message option.
     */
    private static MessageOption translate(final DialogOption messageOption)
    {
        if (messageOption == null)
        {
            return null;
        }

        // Null stays null. Every dialog option other than OK, YES and NO becomes CANCEL.
        switch (messageOption)
        {
            case OK:
                return MessageOption.OK;

            case YES:
                return MessageOption.YES;

            case NO:
                return MessageOption.NO;

            default:
                return MessageOption.CANCEL;
        }
    }

    /**
     * Inner class, not static, so it can read the handler's m_owner, which verifyOwner() sets just
     * before the dialog is created.
     */
    private class DecisionDialog<T extends Enum<T>> extends Dialog
    {
        private final DecisionBoxContent<T> m_content;

        private T m_result = null;

        /**
         * The constructor.
         * 
         * @param content
         *            content of the dialog.
         */
        DecisionDialog(final DecisionBoxContent<T> content)
        {
            super(FXMessageBoxHandler.this.m_owner, true, false, content.getDialogTitle());
            m_content = content;

            setValid(false);
        }

        @Override
        protected Node createContent()
        {
            final AnchorPane l_parent = new AnchorPane();

            final Label l_titleLabel = new Label(m_content.getTitle());
            AnchorPane.setTopAnchor(l_titleLabel, 0.0);
            AnchorPane.setLeftAnchor(l_titleLabel, 0.0);

            final VBox l_optionContainer = new VBox(20);
            // A top offset of 43 leaves room for the title label above. The VBox spacing of 20
            // separates the message from each option row.
            AnchorPane.setTopAnchor(l_optionContainer, 43.0);
            AnchorPane.setLeftAnchor(l_optionContainer, 20.0);

            final Label l_message = new Label(m_content.getMessage());
            l_message.setWrapText(true);
            l_message.setMinWidth(0);
            // A preferred width of 0 with an unbounded maximum lets the wrapping label take its
            // container's width. A long message therefore wraps instead of widening the dialog.
            // Heights of -1 are Region.USE_COMPUTED_SIZE.
            l_message.setPrefWidth(0);
            l_message.setMaxWidth(Double.MAX_VALUE);
            l_message.setMinHeight(-1);
            l_message.setPrefHeight(-1);
            l_message.setMaxHeight(Double.MAX_VALUE);
            AnchorPane.setLeftAnchor(l_message, 0.0);
            AnchorPane.setRightAnchor(l_message, 0.0);
            l_optionContainer.getChildren().add(l_message);

            for (final DecisionBoxContent.Option<T> l_option : m_content.getOptions())
            {
                final HBox l_hbox = new HBox(20.0);
                final VBox l_vbox = new VBox(7.0);

                // A null image URL throws NullPointerException here, so every option needs an
                // image.
                final Image l_image = new Image(l_option.getImage().toExternalForm());
                final ImageView l_imageView = new ImageView(l_image);

                // Show the option image at 32x32.
                l_imageView.setFitWidth(32.0);
                l_imageView.setFitHeight(32.0);

                final Button l_button = new Button();
                l_button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                l_button.setGraphic(l_imageView);
                // The id is "do-" plus the lower-cased enum name, e.g. a constant SAVE gives
                // "do-save".
                l_button.setId("do-" + l_option.getValue().name().toLowerCase());
                l_button.setOnAction(new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(final ActionEvent event)
                    {
                        // m_result is set before onOKAction so that getResult() returns this
                        // choice once showModal() reports OK.
                        m_result = l_option.getValue();
                        onOKAction(event);
                    }
                });

                final Label l_headlineLabel = new Label(l_option.getHeadline());
                final Label l_detailsLabel = new Label(l_option.getDetails());

                l_vbox.getChildren().addAll(l_headlineLabel, l_detailsLabel);
                l_hbox.getChildren().addAll(l_button, l_vbox);
                l_optionContainer.getChildren().add(l_hbox);
            }

            l_parent.getChildren().addAll(l_titleLabel, l_optionContainer);

            return l_parent;
        }

        public T getResult()
        {
            return m_result;
        }
    }
}
