/*
 * Tree table cell that shows a node's value for the device owning its column. When the model
 * allows editing and that value is writable, it swaps in an editor from IDANodeEditorFactory. The
 * editor's callbacks drive commitEdit and cancelEdit. A commit refreshes the node value and logs a
 * success entry with the old and new values.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.et.compare.edit.IDANodeEditor;
import de.galrivio.sopas.et.compare.edit.IDANodeEditorFactory;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.etlogic.compare.ITreeNodeValue;
import de.galrivio.sopas.etlogic.compare.LogEntry;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.scene.control.TreeTableCell;

public class EditableTreeTableCell extends TreeTableCell<ITreeNode, String>
{
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(EditableTreeTableCell.class);

	private final IDeviceCompareModel m_model;
	private IDANodeEditor m_editor;

	public EditableTreeTableCell(IDeviceCompareModel model)
	{
		m_model = model;
	}

	@Override
	public void startEdit()
	{
		if (isValueEditable())
		{
			ITreeNodeValue l_value = getTreeNodeValue();

			// If the factory yields no editor, editing is not started and the cell keeps showing
			// its text.
			m_editor = IDANodeEditorFactory.getInstance().createIDANodeEditor(l_value.getIDANode(),
					getDevice().getCoreDevice(), l_value.getCoreVariable(), this::commitEdit, this::cancelEdit,
					new FXMessageBoxHandler(getScene().getWindow()));

			if (m_editor != null)
			{
				super.startEdit();

				setText(null);
				setGraphic(m_editor.getFXNode());

				// Focus is requested later, after the editor node has been installed as the cell
				// graphic.
				Platform.runLater(m_editor::requestFocus);
			}
		}
	}

	@Override
	public void commitEdit(String newValue)
	{
		// Read before the commit so the log entry can show the value as it was.
		String l_oldValue = getTreeNodeValue().getNodeValue();

		super.commitEdit(newValue);

		// The new value is read only after refresh, so the log shows what the node reports after
		// the write.
		getTreeNodeValue().refresh();
		m_model.getDeviceCompareLogger().log(
				LogEntry.success(getTreeTableRow().getItem().getFullLabel(), RES.getString("log.success.edit"),
						l_oldValue, getTreeNodeValue().getNodeValue()));

		m_editor = null;
	}

	@Override
	public void cancelEdit()
	{
		super.cancelEdit();

		setText(getString());
		setGraphic(null);

		m_editor = null;
	}

	private boolean isValueEditable()
	{
		if (isEmpty() || (getTreeTableRow().getItem() == null) || !m_model.isEditEnabled())
		{
			return false;
		}

		ITreeNodeValue l_value = getTreeNodeValue();
		if ((l_value == null) || !l_value.isWritable())
		{
			return false;
		}

		return true;
	}

	private ITreeNodeValue getTreeNodeValue()
	{
		// Null when the row's node has no value for this column's device.
		return getTreeTableRow().getItem().hasValue(getDeviceId())
				? getTreeTableRow().getItem().getValue(getDeviceId())
				: null;
	}

	@SuppressWarnings("unchecked")
	private IETDevice getDevice()
	{
		// The column's user data must be an ObjectProperty holding the device; its UID selects the
		// value shown in this cell.
		return ((ObjectProperty<IETDevice>) getTableColumn().getUserData()).getValue();
	}

	private long getDeviceId()
	{
		return getDevice().getUID();
	}

	@Override
	protected void updateItem(String item, boolean empty)
	{
		super.updateItem(item, empty);

		if (empty || (item == null))
		{
			setText(null);
			setGraphic(null);
		}
		else if (isEditing())
		{
			// While editing, updates push the new item into the open editor instead of into the
			// text.
			if (m_editor != null)
			{
				m_editor.setValue(getString());
			}

			setText(null);
			setGraphic(m_editor != null ? m_editor.getFXNode() : null);
		}
		else
		{
			setText(getString());
			setGraphic(null);
		}
	}

	private String getString()
	{
		return getItem() == null ? "" : getItem().toString();
	}
}
