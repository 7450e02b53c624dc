package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.beans.binding.ListBinding;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 *
 * Abstract SelectedDevicesFilterBinding
 * (An unmodifiable filtering of the selected devices of a project)
 * <p>
 * The value is an ObservableList with all selected devices of the
 * project for which {@code #accept} returns true. Subclasses bind to
 * the device properties their filter depends on via {@code #bind}
 * and {@code #unbind}, so the list is recomputed when these change.
 * </p>
 *
 */
abstract class SelectedDevicesFilterBinding extends ListBinding<IETDevice> implements ListChangeListener<IETDevice>
{

	/**
	 * Filters against the selected devices list this binding listens to.
	 */
	private final Project m_project;

	protected SelectedDevicesFilterBinding(final Project project)
	{
		m_project = project;
		// Listens to the list instance held by the property at construction time.
		m_project.selectedDevicesProperty().get().addListener( this );
		for( final IETDevice device : m_project.selectedDevicesProperty().get() )
		{
			bind( device );
		}
	}

	/**
	 * Filter predicate deciding which selected devices are part of the
	 * {@code ObservableList} value of this binding.
	 * @param device IETDevice which possibly shall be added to the value
	 * @return true if the device has the required property
	 */
	protected abstract boolean accept(final IETDevice device);

	/**
	 *Called from onChanged when a device was added to the selected
	 *devices; binds to the properties checked in {@code #accept}
	 */
	protected abstract void bind(final IETDevice device);

	/**
	 *Called from onChanged when a device was removed from the selected
	 *devices; unbinds the properties bound in {@code #bind}
	 */
	protected abstract void unbind(final IETDevice device);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final ObservableList<IETDevice> computeValue()
	{
		// A fresh list on each computation, so earlier values are never changed afterwards.
		ObservableList<IETDevice> l_ret = FXCollections.observableArrayList();
		for( IETDevice l_device : m_project.selectedDevicesProperty().get()){
			if(accept(l_device)){
				l_ret.add( l_device );
			}
		}
		return l_ret;
	}

	/**
	 * Binds/unbinds as necessary (on list addition / removal) to the
	 * {@code IETDevice} properties, for which {@code #bind} or {@code #unbind}
	 * are called, and invalidates this binding.
	 */
	@Override
	public final void onChanged( final Change<? extends IETDevice> change )
	{
		while( change.next() )
		{
			// A replacement reports both added and removed devices, so old devices are unbound and
			// new ones are bound. Permutations and updates only fall through.
			if( change.wasAdded() ){
				for( final IETDevice device : change.getAddedSubList() )
				{
					bind( device );
					// Invalidates once for each device, so the value is computed again on the next
					// access.
					invalidate();
				}
			}
			if( change.wasRemoved() )
			{

				for( final IETDevice device : change.getRemoved() )
				{
					unbind( device );
					//The invalidation informs all listeners that the value
					//has changed, which results in re-evaluation.
					invalidate();
				}
			}
		}
		// Resets the change so that it can be walked again from the start.
		change.reset();
	}
}
