/*
 * Wires a JavaFX node up as a drag source: setupNode installs the drag-detected and drag-done
 * handlers, and the setters supply optional callbacks that those handlers consult during the
 * gesture. On drag detection the validator may veto the drag; otherwise a drag starts with the
 * configured transfer modes, drag image and clipboard content. When the gesture ends, the cleaner
 * runs only after an accepted move, while the done handler runs every time.
 */
package de.galrivio.davinci.ui.dnd;

import java.util.function.Function;
import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class SourceDnDAdapter<T extends Node> {

	private TransferMode[] _mode;
	private Supplier<ClipboardContent> _clipboardCreator=null;
	private Supplier<Image> _dragImageGetter=null;
	/**
	 * The default accepts every node, so drags start unless a checker is set.
	 */
	private Function<Node, Boolean> _dragValidator = n -> true;
	private Runnable _cleaner = null;
	private Runnable _done = null;

	public SourceDnDAdapter(TransferMode[] mode) {
		_mode = mode;
	}

	public SourceDnDAdapter() {
		// Without explicit modes the source offers copy only.
		this(new TransferMode[] { TransferMode.COPY });
	}

	/**
	 * setup the source node. Attach event handler
	 * 
	 * @param node
	 */
	public void setupNode(T node) {
		node.setOnDragDetected(this::onDragDetected);
		node.setOnDragDone(this::onDragDone);
	}

	private void onDragDetected(MouseEvent event) {
		@SuppressWarnings("unchecked")
		T node = (T) event.getSource();
		if (node == null)
			return;
		
		// A vetoed drag returns without consuming the event, so no gesture is started.
		if(!_dragValidator.apply(node)) return;

		Dragboard db = node.startDragAndDrop(_mode);
		// With no image getter set, the drag view is set to null.
		db.setDragView(getDragImage());

		ClipboardContent content = createClipboardContent();

		db.setContent(content);

		event.consume();
	}

	private void onDragDone(DragEvent event) {
		// Cleanup belongs to moves only: an accepted copy or a rejected drop leaves the source
		// untouched.
		if (event.isAccepted() && event.getTransferMode() == TransferMode.MOVE) {
			cleanAfterMove();
		}
		done();
		event.consume();
	}

	private ClipboardContent createClipboardContent() {
		ClipboardContent content;
		if (_clipboardCreator != null) {
			content = _clipboardCreator.get();
		} else {
			content = new ClipboardContent();
		}
		return content;
	}

	private Image getDragImage() {
		return _dragImageGetter != null ? _dragImageGetter.get() : null;
	}

	private void cleanAfterMove() {
		if (_cleaner != null) {
			_cleaner.run();
		}
	}
	
	private void done() {
		if (_done != null) {
			_done.run();
		}
	}

	public void setClipboardCreator(Supplier<ClipboardContent> clipboardCreator) {
		this._clipboardCreator = clipboardCreator;
	}

	public void setDragImageGetter(Supplier<Image> dragImageGetter) {
		this._dragImageGetter = dragImageGetter;
	}

	public void setCleaner(Runnable cleaner) {
		this._cleaner = cleaner;
	}
	
	public void setDoneHandler(Runnable doneHandler) {
		_done = doneHandler;
	}
	
	public void setDragChecker(Function<Node, Boolean> dragValidator) {
		_dragValidator = dragValidator;
	}

}
