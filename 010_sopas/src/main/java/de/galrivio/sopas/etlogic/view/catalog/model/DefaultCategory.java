package de.galrivio.sopas.etlogic.view.catalog.model;

/**
 * The default category which is intended to catch all devices.
 * <p>
 * The default category is identified by his name string <em>"Default"</em> and
 * has an {@link ICategoryMatcher.AcceptAllMatcher} matcher which leads to filling the
 * category will all devices in the same time.
 * </p>
 */
public class DefaultCategory extends CatalogCategory implements ICatalogCategory {

	/**
	 * Instantiates a new instance of type {@code DefaultCategory}.
	 * 
	 * @param filter
	 *            The filter to use on the device families of this category.
	 * @param deviceFamilyFactory
	 *            The device family factory.
	 */
	public DefaultCategory(final IFilter<ICatalogDevice> filter, final 
			IDeviceFamilyFactory deviceFamilyFactory) {
		// The matcher accepts every device, so addAll on this category always returns an empty
		// list. It is marked top level and has no parent.
		super("Default", new ICategoryMatcher.AcceptAllMatcher(),
				deviceFamilyFactory, filter, true, null);
	}

}
