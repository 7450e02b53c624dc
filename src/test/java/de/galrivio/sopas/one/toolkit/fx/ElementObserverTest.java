/*
 * Checks that ElementObserver counts attachments: an element attached twice and detached once
 * still reports changes.
 */
package de.galrivio.sopas.one.toolkit.fx;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.Observable;
import javafx.beans.property.SimpleStringProperty;

import org.junit.Test;

public class ElementObserverTest {

	@Test
	public void elementAttachedTwiceAndDetachedOnceIsStillObserved() {
		AtomicInteger l_changes = new AtomicInteger();
		ElementObserver<SimpleStringProperty> l_observer = new ElementObserver<>(
				e -> new Observable[] { e }, e -> o -> l_changes.incrementAndGet());
		SimpleStringProperty l_element = new SimpleStringProperty("a");
		l_observer.attachListener(l_element);
		l_observer.attachListener(l_element);
		l_observer.detachListener(l_element);

		// Reading the value marks the property valid; an already invalid JavaFX property sends no
		// further invalidation events.
		l_element.get();
		l_element.set("b");
		// Exactly one change proves a single listener is still attached, neither removed nor
		// doubled.
		assertEquals(1, l_changes.get());
	}
}
