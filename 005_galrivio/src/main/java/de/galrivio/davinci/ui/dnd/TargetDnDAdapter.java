/*
 * Wires a JavaFX node up as a drop target. The offered transfer modes are kept as a bit set in
 * _modes, which changes whenever a copy or move action is set or cleared, and that bit set is used
 * as an index into _modeList. On drag-over the drop checker decides whether those modes or none
 * are accepted. On drop, the action matching the chosen transfer mode receives the target node and
 * the dragboard.
 */
package de.galrivio.davinci.ui.dnd;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * 
 * adapter class to control the drag and drop on the target side
 */
public class TargetDnDAdapter<T extends Node> {

	private static final int NONE = 0;
	private static final int COPY = 1;
	private static final int MOVE = 2;
	private int _modes;
	/**
	 * Indexed by the bit set: 0 none, 1 copy, 2 move, 3 copy or move, so the row order must match
	 * the NONE, COPY and MOVE bit values.
	 */
	private final TransferMode[][] _modeList = { TransferMode.NONE, { TransferMode.COPY }, { TransferMode.MOVE },
			TransferMode.COPY_OR_MOVE };
	private BiConsumer<T, Dragboard> _move = null;
	private BiConsumer<T, Dragboard> _copy = null;
	/**
	 * The default refuses every drop until a checker is set.
	 */
	private BiFunction<T, Dragboard, Boolean> _canDrop = (x,y) -> false;

	public TargetDnDAdapter() {
		_modes = NONE;
	}

	/**
	 * setup the target node. Attach event handler
	 * 
	 * @param node
	 */
	public void setupNode(T node) {
		// Set up all event handlers
		node.setOnDragDropped(this::onDragDropped);
		node.setOnDragEntered(this::onDragEntered);
		node.setOnDragExited(this::onDragExited);
		node.setOnDragOver(this::onDragOver);
	}

	private void onDragDropped(DragEvent event) {
		@SuppressWarnings("unchecked")
		final T target = (T) event.getGestureTarget();
		// The drop is marked complete only when an action exists for the mode actually used;
		// otherwise it stays incomplete.
		if (event.getTransferMode() == TransferMode.COPY && _copy != null) {
			_copy.accept(target, event.getDragboard());
			event.setDropCompleted(true);
		} else if (event.getTransferMode() == TransferMode.MOVE && _move != null) {
			_move.accept(target, event.getDragboard());
			event.setDropCompleted(true);
		}
		event.consume();
	}

	private void onDragEntered(DragEvent event) {
		event.consume();
	}

	private void onDragExited(DragEvent event) {

		event.consume();
	}

	private void onDragOver(DragEvent event) {
		@SuppressWarnings("unchecked")
		T cell = (T) event.getSource();
		if (cell == null)
			return;

		if (_canDrop.apply(cell, event.getDragboard())) {
			event.acceptTransferModes(getTransferModes());
		} else {
			event.acceptTransferModes(TransferMode.NONE);
		}

		event.consume();
	}

	private TransferMode[] getTransferModes() {
		return _modeList[_modes];
	}

	private void changeTransferMode(int mode, boolean enable) {
		// Example: setting copy and then move gives 0|1=1, then 1|2=3 (copy or move); clearing
		// copy afterwards gives 3&~1=2 (move only).
		_modes = enable ? _modes | mode : _modes & ~mode;
	}

	public void setMoveAction(BiConsumer<T, Dragboard> moveAction) {
		_move = moveAction;
		changeTransferMode(MOVE, moveAction != null);
	}

	public void setCopyAction(BiConsumer<T, Dragboard> copyAction) {
		_copy = copyAction;
		changeTransferMode(COPY, copyAction != null);
	}

	public void setDropChecker(BiFunction<T, Dragboard, Boolean> dropChecker) {
		_canDrop = dropChecker;
	}
	
}
