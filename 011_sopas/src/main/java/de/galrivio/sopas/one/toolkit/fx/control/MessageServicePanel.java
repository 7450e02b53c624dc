package de.galrivio.sopas.one.toolkit.fx.control;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.FilterableTreeItem;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessageService;
import de.galrivio.sopas.one.toolkit.fx.services.message.MessagePublisher;

import java.io.IOException;
import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.WeakListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * GUI component which offers to interact with a {@link IMessageService}.
 */
public class MessageServicePanel extends AnchorPane implements Initializable {
    private static final Logger LOG = Logger.getLogger(MessageServicePanel.class.getName());
    /**
     * The locale is read once when the class loads; later changes to the default locale do not
     * affect the time column.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER =
            DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM).withLocale(Locale.getDefault());
    /**
     * A level with no entry here gives an icon view with no image.
     */
    private static final Map<IMessage.MessageLevel, Image> IMAGES = new HashMap<>();

    static {
        IMAGES.put(IMessage.MessageLevel.INFO,
                new Image(MessageServicePanel.class.getResourceAsStream("16x16_information.png")));
        IMAGES.put(IMessage.MessageLevel.CONFIRM,
                new Image(MessageServicePanel.class.getResourceAsStream("16x16_confirmation.png")));
        IMAGES.put(IMessage.MessageLevel.SEVERE,
                new Image(MessageServicePanel.class.getResourceAsStream("16x16_error.png")));
        IMAGES.put(IMessage.MessageLevel.WARNING,
                new Image(MessageServicePanel.class.getResourceAsStream("16x16_warning.png")));
    }

    @FXML
    private TreeTableView<IMessage> messagesTable;
    @FXML
    private TreeTableColumn<IMessage, IMessage> messageColumn;
    @FXML
    private TreeTableColumn<IMessage, IMessage> timeColumn;
    @FXML
    private MenuItem clearMessages;

    private final IMessageService m_service;

    private final ObjectProperty<Predicate<IMessage>> m_messagesFilter = new SimpleObjectProperty<>();
    private final ObservableSet<MessagePublisher> m_publisher = FXCollections.observableSet(new HashSet<>());
    private final ReadOnlyStringWrapper m_titleProperty = new ReadOnlyStringWrapper();

    private final BooleanProperty m_expandedProperty = new SimpleBooleanProperty(true);
    private final ReadOnlyIntegerWrapper m_unreadMessagesCount = new ReadOnlyIntegerWrapper(0);


    /**
     * Creates instance with a {@link IMessageService}. Changes which happen in the message service are
     * reflected in the GUI.
     *
     * @param service - the message service which GUI text should react on.
     */
    public MessageServicePanel(IMessageService service) {
        this(service, Collections.emptySet());
    }

    /**
     * Creates instance with a {@link IMessageService} and {@link MessagePublisher} to filter on. Changes which
     * happen in the message service are reflected in the GUI.
     *
     * @param service - the message service which GUI text should react on.
     * @param publisher - the {@link MessagePublisher} to filter on
     */
    public MessageServicePanel(IMessageService service, Set<MessagePublisher> publisher) {
        // This is assigned before the FXML is loaded, because initialize runs during loading and
        // the root item reads the service.
        m_service = service;
        // The publishers are copied in before loading, so the first filter built in initialize
        // already uses them.
        m_publisher.addAll(publisher);

        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to load FXML for MessagesPanel!", e);
            // A panel without its FXML cannot work, so the constructor fails instead of returning
            // a half-built control.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The bundle must contain "title", or getString throws.
        m_titleProperty.set(resources.getString("title"));
        m_expandedProperty.addListener((observable, oldValue, newValue) -> handleExpandedStateChanged(observable, oldValue, newValue));

        FilterableTreeItem<IMessage> l_root = new RootTreeItem();
        // The predicate is rebuilt only when the publisher set or the filter reference changes. A
        // change inside an existing predicate is not seen.
        l_root.predicateProperty().bind(Bindings.createObjectBinding(this::createFilter, m_publisher, m_messagesFilter));
        messagesTable.setRoot(l_root);
        messagesTable.setShowRoot(false);

        // Each row's value is the whole message, so every cell renders from the IMessage itself.
        messageColumn.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getValue()));
        messageColumn.setCellFactory(column -> createMessageCell(column));

        timeColumn.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getValue()));
        timeColumn.setCellFactory(column -> createTimeCell(column));

        // Clearing is disabled while the service holds no messages.
        clearMessages.disableProperty().bind(Bindings.isEmpty(m_service.getMessages()));
        clearMessages.setOnAction(event -> m_service.clearMessages());
    }

    public ReadOnlyStringProperty titleProperty() {
        return m_titleProperty.getReadOnlyProperty();
    }

    public String getTitle() {
        return m_titleProperty.get();
    }

    public ReadOnlyIntegerProperty unreadMessagesCountProperty() {
        return m_unreadMessagesCount.getReadOnlyProperty();
    }

    public int getUnreadMessagesCount() {
        return m_unreadMessagesCount.get();
    }

    /**
     * Filter for messages printed in this panel. If set, every message has to pass this filter in order to appear.
     *
     * @return the messages filter.
     */
    public ObjectProperty<Predicate<IMessage>> messageFilterProperty() {
        return m_messagesFilter;
    }

    public void setMessageFilter(Predicate<IMessage> filter) {
        // The change is deferred to the FX thread, so getMessageFilter called right after this may
        // still return the old filter.
        Platform.runLater(() -> m_messagesFilter.set(filter));
    }

    /**
     * Gets filter to filter messages.
     *
     * @return filter or null if not set.
     */
    public Predicate<IMessage> getMessageFilter() {
        return m_messagesFilter.get();
    }

    /**
     * Clears the current message filter. If filter is set it will be cleared in order that no one remains.
     */
    public void clearMessageFilter() {
        setMessageFilter(null);
    }

    /**
     * The publisher which a message must to have in order that it appears in this panel.
     *
     * @return the publisher
     */
    public ObservableSet<MessagePublisher> getPublisherFilter() {
        return m_publisher;
    }

    /**
     * An empty publisher set places no limit on the publisher. A message must pass both the
     * publisher check and the filter. The filter is read each time a message is tested.
     */
    private Predicate<IMessage> createFilter() {
        return message ->
                (m_publisher.isEmpty()
                        || message.wasPublished(m_publisher))
                        && (m_messagesFilter.get() == null
                        || m_messagesFilter.get().test(message));
    }

    /**
     * Property which defines if this view is expanded. While collapsed, added messages are counted as unread.
     * @return the expanded property
     */
    public BooleanProperty expandedProperty() {
        return m_expandedProperty;
    }

    public boolean isExpanded() {
        return m_expandedProperty.get();
    }

    public void setExpanded(boolean expanded) {
        m_expandedProperty.set(expanded);
    }

    private void announceMessagesAdded(int count) {

        // Messages are counted only while collapsed. The increment runs on the FX thread, so all
        // updates to the count happen there.
        if(!isExpanded()) {
            Platform.runLater(() -> m_unreadMessagesCount.set(m_unreadMessagesCount.get() + count));
        }
    }

    private void handleExpandedStateChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // Only expanding clears the count. Collapsing keeps it at zero until new messages arrive.
        if(newValue) {
            resetUnreadMessagesCount();
        }
    }

    private void resetUnreadMessagesCount() {
        Platform.runLater(() -> m_unreadMessagesCount.set(0));
    }

    private TreeTableCell<IMessage, IMessage> createMessageCell(TreeTableColumn<IMessage, IMessage> column) {
        return new TreeTableCell<IMessage, IMessage>() {
            @Override
            protected void updateItem(IMessage item, boolean empty) {
                super.updateItem(item, empty);

                // Cells are reused, so the else branch must clear text and graphic left from an
                // earlier message.
                if (!empty && item != null) {
                    setText(item.getText());
                    setGraphic(getMessageIcon(item));
                }
                else {
                    setGraphic(null);
                    setText(null);
                }
            }
        };
    }

    private TreeTableCell<IMessage, IMessage> createTimeCell(TreeTableColumn<IMessage, IMessage> column) {
        return new TreeTableCell<IMessage, IMessage>() {
            @Override
            protected void updateItem(IMessage item, boolean empty) {
                super.updateItem(item, empty);

                if (!empty && item != null) {
                    setText(DATETIME_FORMATTER.format(item.getCreationTime()));
                }
                else {
                    setGraphic(null);
                    setText(null);
                }
            }
        };
    }

    private static Node getMessageIcon(IMessage message) {
        // The 16x16 images are shown at 8x8.
        ImageView l_imageView = new ImageView(IMAGES.get(message.getLevel()));
        l_imageView.setFitWidth(8);
        l_imageView.setFitHeight(8);
        return l_imageView;
    }

    public IView toContentView() {
        View l_view = View.Builder.create(m_titleProperty.get(), this).build();
        l_view.nameProperty().bind(m_titleProperty);
        return l_view;
    }

    private class RootTreeItem extends FilterableTreeItem<IMessage> {
        public RootTreeItem() {
            setExpanded(true);
            // Existing messages are added before the listener is registered. Each one is inserted
            // at index 0, so the last message in the list ends up first. If the panel is
            // collapsed, they also count as unread.
            m_service.getMessages().forEach(this::handleMessageAdded);
            m_service.getMessages().addListener((ListChangeListener<IMessage>) this::handleMessagesChanged);
        }

        private void handleMessagesChanged(ListChangeListener.Change<? extends IMessage> change) {
            while (change.next()) {
                change.getAddedSubList().forEach(message -> handleMessageAdded(message));
                change.getRemoved().forEach(message -> handleMessageRemoved(message));

                if(change.wasRemoved()) {
                    // Any removal resets the unread count, whatever the panel's state.
                    resetUnreadMessagesCount();
                }
            }
        }

        private void handleMessageAdded(IMessage message) {
            Platform.runLater(() -> {
                // New messages go to the top of the tree.
                getInternalChildren().add(0, new MessageTreeItem(message));
                announceMessagesAdded(1);
            });
        }

        private void handleMessageRemoved(IMessage message) {
            // The filtered list is a live view of the children, so the matching items are found
            // when the queued removal runs, after any additions queued earlier.
            FilteredList<TreeItem<IMessage>> l_treeItems = getChildren()
                .filtered(item -> message.equals(item.getValue()));
            Platform.runLater(() -> getInternalChildren().removeAll(l_treeItems));
        }
    }

    private class MessageTreeItem extends FilterableTreeItem<IMessage> implements ListChangeListener<IMessage> {
        public MessageTreeItem(IMessage message) {
            super(message);
            message.getDetails().forEach(this::handleMessageAdded);
            // A weak listener keeps the details list from holding this item alive. The item stays
            // reachable through the root's children.
            message.getDetails().addListener(new WeakListChangeListener<>(this));
        }

        @Override
        public void onChanged(Change<? extends IMessage> change) {
            while(change.next()) {
                if(change.wasAdded()) {
                    change.getAddedSubList().forEach(message -> handleMessageAdded(message));

                    /*
                     * If an added detail passes the message filter, this item is removed from the root
                     * and added again at the same position.
                     */
                    if(getMessageFilter() != null
                            && change.getAddedSubList().stream().anyMatch(getMessageFilter())) {

                        ObservableList<TreeItem<IMessage>> l_children =
                                ((FilterableTreeItem<IMessage>) messagesTable.getRoot()).getInternalChildren();
                        // The index is taken now. Both queued steps run in order, so the item is
                        // removed and then put back at the same place. It is -1 if the item is not
                        // a direct child of the root.
                        int l_index = l_children.indexOf(this);

                        if(l_index != -1) {
                            Platform.runLater(() -> l_children.remove(l_index));
                            Platform.runLater(() -> l_children.add(l_index, this));
                        }
                    }
                }
            }
        }

        private void handleMessageAdded(IMessage message) {
            Platform.runLater(() -> {
                // Details are inserted at index 0, newest first, and each one counts as unread
                // while the panel is collapsed.
                getInternalChildren().add(0, new FilterableTreeItem<>(message));
                announceMessagesAdded(1);
            });
        }
    }
}
