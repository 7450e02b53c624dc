package de.galrivio.sopas.et.view.system;

import com.google.common.eventbus.Subscribe;

import de.galrivio.sopas.etlogic.events.system.SystemConfigTodoEvent;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInFXAT;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemConfigTodo;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class SystemTodoListView extends VBox {

	@FXML
	private ListView<IDFXSystemConfigTodo> todos;

	@FXML
	private Text noTodosInformation;

	/**
	 * Backing list of the ListView; whether it is empty decides which of the two FXML nodes is
	 * bound to be shown.
	 */
	private final ObservableList<IDFXSystemConfigTodo> m_systemTodos = FXCollections.observableArrayList();

	public SystemTodoListView() {

		try {

			FXUtil.loadFXML(this, this);

		} catch (Exception e) {

			// Loading errors are rethrown unchecked, so construction fails instead of leaving the
			// @FXML fields unset.
			throw new RuntimeException(e);
		}

	}

	public void initialize() {

		todos.setItems(m_systemTodos);
		FXUtil.bindManagedAndVisible(Bindings.isEmpty(m_systemTodos).not(), todos);
		FXUtil.bindManagedAndVisible(Bindings.isEmpty(m_systemTodos), noTodosInformation);

		todos.setCellFactory(new SystemTodoCellFactory());

		// Registered last, so events only arrive once the list, bindings and cell factory are in
		// place.
		EventBus.register(this);
	}

	@Subscribe
	@RunInFXAT
	public void handleSystemInfo(SystemConfigTodoEvent event) {

		switch (event.getTodoState()) {

		case NEW:
			m_systemTodos.add(event.getTodo());
			break;

		case SOLVED:
			m_systemTodos.remove(event.getTodo());
			break;

		default:
			break;
		}
	}

	private class SystemTodoCellFactory implements Callback<ListView<IDFXSystemConfigTodo>, ListCell<IDFXSystemConfigTodo>> {

		@Override
		public ListCell<IDFXSystemConfigTodo> call(ListView<IDFXSystemConfigTodo> param) {

			return new SystemTodoListCell();
		}

	}

	private class SystemTodoListCell extends ListCell<IDFXSystemConfigTodo> {

		@Override
		protected void updateItem(IDFXSystemConfigTodo item, boolean empty) {

			super.updateItem(item, empty);

			// Cells are reused, so an empty or null item must clear the text or a stale hint would
			// remain.
			if (empty || item == null) {

				setText(null);

			} else {

				setText(item.getHint());
			}
		}

	}
}
