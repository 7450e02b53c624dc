/*
 * Keeps at most one system slot selected over the list given at construction, and mirrors the
 * choice into each slot's selectedProperty: the slot left gets false and the slot chosen gets
 * true.
 */
package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.control.SingleSelectionModel;

public class SlotSelectionModel extends SingleSelectionModel<IETSystemSlot> {
	private final List<? extends IETSystemSlot> m_slotModelCtx;
	private final ChangeListener<IETSystemSlot> m_selectionChangedListener;

	public SlotSelectionModel(List<? extends IETSystemSlot> slots) {
		m_slotModelCtx = slots;
		m_selectionChangedListener = (observable, oldValue, newValue) -> {
			if (oldValue != null) {
				oldValue.selectedProperty().set(false);
			}
			if (newValue != null) {
				newValue.selectedProperty().set(true);
			} else {
				this.clearSelection();
			}
		};
		// The listener is wrapped weakly, so the field above holds the only strong reference here
		// that keeps it registered for this model's lifetime.
		this.selectedItemProperty()
				.addListener(
						new WeakChangeListener<IETSystemSlot>(
								m_selectionChangedListener));
	}

	@Override
	protected IETSystemSlot getModelItem(int index) {
		if (index == -1) {
			return null;
		}
		return m_slotModelCtx.get(index);
	}

	@Override
	protected int getItemCount() {
		return m_slotModelCtx.size();
	}

}
