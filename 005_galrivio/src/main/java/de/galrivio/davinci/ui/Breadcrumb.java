/*
 * Shows the path from a tree item up to its root as a row of clickable labels. Clicking the bar
 * swaps in a read-only text field holding the head item's text, and losing focus swaps back.
 * setTreeItem builds the labels through AsyncUtils.doAsync and installs them in thenAccept.
 * Optional getters supply each label's text and graphic, and setOnItemClick receives the TreeItem
 * behind a clicked label.
 */
package de.galrivio.davinci.ui;

import java.util.function.Consumer;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class Breadcrumb<T> extends StackPane {

	private HBox navigationLayer = new HBox();
	private TextField textLayer = new TextField("");

	private T _head = null;
	/**
	 * Separator text is appended after every label except the one for the item passed to
	 * setTreeItem.
	 */
	private String _separatorText = "  \u25B6  ";
	private Function<T, Node> _graphicNodeGetter;
	private Function<T, String> _textGetter;
	
	/**
	 * A no-op default lets labels be clicked before setOnItemClick is called.
	 */
	private Consumer<TreeItem<T>> _onItemClick = (it) -> {};

	public Breadcrumb() {
		getChildren().setAll(navigationLayer);

		textLayer.setEditable(false);

		// Any click on the bar not consumed by a label shows the text layer, which requires
		// setTreeItem to have been called first so _head is set.
		setOnMouseClicked(event -> {
			getChildren().setAll(textLayer);
			textLayer.setText(createHeadText());
			textLayer.requestFocus();
		});

		// Losing focus is the only way back from the text layer to the labels.
		textLayer.focusedProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (!newValue) {
						getChildren().setAll(navigationLayer);
					}
				});
	}

	private String createHeadText() {
		return _head.toString();
	}

	public void setTreeItem(TreeItem<T> item) {

		this._head = item.getValue();
		
		AsyncUtils.doAsync(() -> {
			// Walks from the given item up to the root, inserting each label at index 0, so for C
			// under B under root A the row reads "A ▶ ", "B ▶ ", "C"; first keeps the separator
			// off C.
			var first=true;
			var it = item;
			
			ObservableList<Node> newChildren = FXCollections.observableArrayList();
			do {
				
				
				String text=extractText(it.getValue());
				var label = new Label(text + (first ? "" : _separatorText), getGraphicNode(it.getValue()));
				// The tooltip shows the bare text without the separator.
				label.setTooltip(new Tooltip(text));
				label.setOnMouseEntered(event -> {
					label.setStyle("-fx-background-color: cornflowerblue;");
				});
				label.setOnMouseExited(event -> {
					label.setStyle("-fx-background-color: default;");
				});
				// A separate handler object holds each level's TreeItem, because it is reassigned
				// in the loop and a lambda could not capture it.
				label.setOnMouseClicked(new ItemClickHandler(it));
				HBox.setMargin(label, new Insets(1, 1, 1, 1));
				
				newChildren.add(0, label);
				
				 it = it.getParent();
				 first=false;
			} while (it != null);
		
			return newChildren;
		
		}).thenAccept(children -> {
			
			// The future is completed from the Task's succeeded callback, which JavaFX runs on the
			// application thread, so the scene graph is changed there.
			navigationLayer.getChildren().setAll(children);	
		});
	}

	private String extractText(T item) {
		String res = null;
		if (_textGetter != null) {
			res = _textGetter.apply(item);
		}
		// Falls back to toString when no text getter is set or it returns null.
		if (res == null) {
			res = item.toString();
		}
		return res;
	}

	private Node getGraphicNode(T item) {

		Node node = null;
		if (_graphicNodeGetter != null) {
			node = _graphicNodeGetter.apply(item);
		}
		
		// A null graphic is allowed and leaves the label as plain text.
		return node;
	}

	public void setOnItemClick(Consumer<TreeItem<T>> onItemClick) {
		_onItemClick = onItemClick;

	}

	public void setTextGetter(Function<T, String> textGetter) {
		_textGetter = textGetter;
	}

	public void setGraphicGetter(Function<T, Node> gfxGetter) {
		_graphicNodeGetter = gfxGetter;
	}
	
	private class ItemClickHandler implements EventHandler<MouseEvent>
	{
		private TreeItem<T> _item;
		public ItemClickHandler(TreeItem<T> item) {
			_item=item;
		}

		@Override
		public void handle(MouseEvent event) {
			_onItemClick.accept(_item);
			// Consuming the click keeps it from reaching the StackPane handler, which would
			// otherwise switch to the text layer.
			event.consume();
		} 
		
	}
}
