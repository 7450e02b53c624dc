/*
 * Base for boolean aggregators that fold one Boolean per item into a group state. And starts from
 * TRUE and Or from FALSE. Subclasses supply getItemState for each item.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common;

import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IAccumulator;

import java.util.Collection;

public abstract class BoolAggregator<T> extends StateAggregator<T, Boolean> {

	public static abstract class And<T> extends BoolAggregator<T> {

		public And(Collection<T> items) {
			super(items);
		}
		
		@Override
		protected Boolean recalculateState() {
			Boolean l_result = 
				CollectionUtils.accumulate(getItems(), new IAccumulator<T, Boolean>() {
					public Boolean accumulate(T item, Boolean accu) {
						if (accu.booleanValue() && getItemState(item).booleanValue()) {
							return Boolean.TRUE;
						} else {
							return Boolean.FALSE;
						}
					}
				
				}, Boolean.TRUE);
			return l_result;
		}
		
		protected abstract Boolean getItemState(T item);
	}

	public static abstract class Or<T> extends BoolAggregator<T> {

		public Or(Collection<T> items) {
			super(items);
		}
		
		@Override
		protected Boolean recalculateState() {
			Boolean l_result = 
				CollectionUtils.accumulate(getItems(), new IAccumulator<T, Boolean>() {
					public Boolean accumulate(T item, Boolean accu) {
						if (accu.booleanValue() || getItemState(item).booleanValue()) {
							return Boolean.TRUE;
						} else {
							return Boolean.FALSE;
						}
					}
				
				}, Boolean.FALSE);
			return l_result;
		}
		
		protected abstract Boolean getItemState(T item);
	}
	
	private BoolAggregator(Collection<T> items) {
		super(items);
	}

	/**
	 * Returns true only when the reported value differs from the current aggregate; for example,
	 * an And at TRUE receiving TRUE gives false.
	 */
	@Override
	protected boolean needsRecalulation(T source, Boolean newValue) {
		return !getState().equals(newValue);
	}

}
