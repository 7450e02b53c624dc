package de.galrivio.sopas.etlogic.events.system;

import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemConfigTodo;

public class SystemConfigTodoEvent {
	
	private final IDFXSystemConfigTodo m_todo;
	private final TodoState m_state;
	
	public enum TodoState {
		/** newly registered todo. */
		NEW,
		
		/** todo was solved, i.e. is no longer necessary. */
		SOLVED;
	}
	
	public SystemConfigTodoEvent(IDFXSystemConfigTodo todo, TodoState state) {
		this.m_todo = todo;
		this.m_state = state;
	}
	
	
	public String getHint() {
		return m_todo.getHint();
	}
	
	public TodoState getTodoState() {
		return m_state;
	}
	
	public IDFXSystemConfigTodo getTodo() {
		return m_todo;
	}
}
