package de.galrivio.sopas.one.toolkit.fx.utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.WeakListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Keeps a plain or observable list filled with mapped copies of a source list's elements.
 */
public class BindingUtils {

	public static <E, F> void bindContent(List<F> target, ObservableList<? extends E> source,
			Function<? super E, ? extends F> mapper) {

		checkParameters(target, source);
		Objects.requireNonNull(mapper, "Mapper is null!");

		ListContentMappedBinding<E, F> l_contentMapping = new ListContentMappedBinding<E, F>(target, mapper);

		List<? extends F> l_list2Mapped = source.stream().map(o -> mapper.apply(o)).collect(Collectors.toList());

		if (target instanceof ObservableList) {
			((ObservableList) target).setAll(l_list2Mapped);
		} else {
			target.clear();
			target.addAll(l_list2Mapped);
		}

		// Removing first keeps a repeated bind for the same target from adding a second listener.
		// Bindings are equal by target identity.
		source.removeListener(l_contentMapping);
		source.addListener(l_contentMapping);
	}

	public static void unbindContent(Object obj1, Object obj2) {
		checkParameters(obj1, obj2);

		// Removes any binding whose target is obj1. A null mapper is enough because equals only
		// compares the targets.
		if (obj1 instanceof List && obj2 instanceof ObservableList) {
			((ObservableList) obj2).removeListener(new ListContentMappedBinding((List) obj1, null));
		}

	}
	
	/**
	 * @param property1
	 *            the first list
	 * @param property2
	 *            the second list
	 * 
	 * @throws NullPointerException if one of the lists is null
	 * @throws IllegalArgumentException if both lists are the same object
	 */
	private static void checkParameters(Object property1, Object property2) {
		// Compares identity, so distinct lists with equal contents may still be bound.
		if (Objects.requireNonNull(property1, "List1 is null!") == Objects.requireNonNull(property2, "List1 is null!")) {
			throw new IllegalArgumentException("Cannot bind list to itself");
		}
	}

	/**
	 * Holds the target weakly, so the binding does not keep the target alive. After the target is
	 * collected, the next change unregisters the listener.
	 */
	private static class ListContentMappedBinding<E, F> implements ListChangeListener<E>, WeakListener {
		private final WeakReference<List<F>> m_targetRef;

		private final Function<? super E, ? extends F> m_mapper;

		public ListContentMappedBinding(List<F> target, Function<? super E, ? extends F> mapper) {
			this.m_targetRef = new WeakReference<>(target);
			this.m_mapper = mapper;
		}

		@Override
		public void onChanged(Change<? extends E> change) {
			List<F> l_target = m_targetRef.get();
			if (l_target != null) {
				// the target list is still reachable, so mirror the changes of
				// the source list into it; modifying it here is allowed because
				// it is not the observed list
				while (change.next()) {
					// The mapper runs again for the whole permutated range, so that range gets
					// newly mapped elements.
					if (change.wasPermutated()) {
						// remove old elements from mapped list and add mapped
						// elements again in the new order
						l_target.subList(change.getFrom(), change.getTo()).clear();
						l_target.addAll(change.getFrom(),
								change.getList().subList(change.getFrom(), change.getTo()).stream()
										.map(o -> m_mapper.apply(o)).collect(Collectors.toList()));
						continue;
					}

					// remove range from mapped list which has been removed from
					// source
					if (change.wasRemoved()) {
						// Removal runs before addition at the same index, which handles replace
						// changes.
						l_target.subList(change.getFrom(), change.getFrom() + change.getRemovedSize()).clear();
					}

					// add modified range again at the start position
					if (change.wasAdded()) {
						l_target.addAll(change.getFrom(), change.getAddedSubList().stream()
								.map(o -> m_mapper.apply(o)).collect(Collectors.toList()));
					}
				}
			} else {
				// if we lost (WeakReference) the target list we can simply
				// unregister and ignore changes
				change.getList().removeListener(this);
			}
		}

		@Override
		public boolean wasGarbageCollected() {
			// Lets JavaFX drop this listener once the target list has been collected.
			if (m_targetRef.get() == null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			// Matches equals, because equal bindings share one target list and so one hash.
			List<F> l_targetList = m_targetRef.get();
			return l_targetList == null ? 0 : l_targetList.hashCode();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			List<F> l_target1 = m_targetRef.get();
			// After the target is collected, a binding equals only itself.
			if (l_target1 == null)
				return false;

			if (obj instanceof ListContentMappedBinding) {
				ListContentMappedBinding<?, ?> l_other = (ListContentMappedBinding) obj;
				List<?> l_target2 = l_other.m_targetRef.get();
				return l_target1 == l_target2;
			}

			return false;
		}
	}
}
