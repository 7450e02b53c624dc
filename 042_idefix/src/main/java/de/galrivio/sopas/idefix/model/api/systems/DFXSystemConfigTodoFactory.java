package de.galrivio.sopas.idefix.model.api.systems;

public class DFXSystemConfigTodoFactory {

	private DFXSystemConfigTodoFactory() {};
	
	/**
	 * Both arguments are stored as given, without null checks.
	 */
	public static IDFXSystemConfigTodo createSystemConfigTodo(IDFXSystemSlot slot, String hint) {
		return new SystemConfigTodo(slot, hint);
	}
	
	private static class SystemConfigTodo implements IDFXSystemConfigTodo {

		private IDFXSystemSlot m_slot;
		private String m_hint;
		
		SystemConfigTodo(IDFXSystemSlot slot, String localizedConfigHint) {
			m_slot = slot;
			m_hint = localizedConfigHint;
		}
		
		@Override
		public IDFXSystemSlot getSlot() {
			return m_slot;
		}

		@Override
		public String getHint() {
			return m_hint;
		}
		
	}
}
