package de.galrivio.sopas.udd.jaxb.adapter.et;

/**
 * Null safe in terms of @NonNull, @Nullable, @NonEmpty.
 */
abstract class TypeSystemBase {
	/**
	 * Shared by all adapters of one device description.
	 */
	private final AdapterFactory m_factory;

	TypeSystemBase(/* @NonNull */ final AdapterFactory factory) {
		m_factory = factory;
	}

	/* @NonNull */
	protected final AdapterFactory getAdapterFactory() {
		return m_factory;
	}
}
