/*
 * Registers a subscriber with two handlers on the static EventBus and checks delivery: a posted
 * subtype of Event reaches both, the @RunInEDT handler on the Swing event dispatch thread, and
 * nothing arrives after unregistering. Latches let the test thread wait for handlers that may run
 * on other threads.
 */
package de.galrivio.sopas.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.google.common.eventbus.Subscribe;

public class EventBusTest {

	static class Event {
	}

	static class SubEvent extends Event {
	}

	/**
	 * Each latch counts down once, when its handler runs; the volatile fields carry the handlers'
	 * results to the test thread.
	 */
	static class Subscriber {
		final CountDownLatch m_plain = new CountDownLatch(1);
		final CountDownLatch m_edt = new CountDownLatch(1);
		volatile Object m_received;
		volatile boolean m_onEdt;

		@Subscribe
		public void onPlain(Event event) {
			m_received = event;
			m_plain.countDown();
		}

		@Subscribe
		@RunInEDT
		public void onEdt(Event event) {
			m_onEdt = EventQueue.isDispatchThread();
			m_edt.countDown();
		}
	}

	@Test
	public void postedEventReachesPlainAndEdtSubscriber() throws Exception {
		Subscriber l_subscriber = new Subscriber();
		EventBus.register(l_subscriber);
		try {
			SubEvent l_event = new SubEvent();
			// A SubEvent is posted, so handlers declared for Event must receive its subtypes too.
			EventBus.post(l_event);
			assertTrue(l_subscriber.m_plain.await(5, TimeUnit.SECONDS));
			assertTrue(l_subscriber.m_edt.await(5, TimeUnit.SECONDS));
			assertEquals(l_event, l_subscriber.m_received);
			assertTrue("@RunInEDT handler must run on the Swing thread", l_subscriber.m_onEdt);
		} finally {
			// Unregistering in finally keeps this subscriber off the shared static bus for later
			// tests, even when an assertion fails.
			EventBus.unregister(l_subscriber);
		}
	}

	@Test
	public void unregisteredSubscriberGetsNothing() throws Exception {
		Subscriber l_subscriber = new Subscriber();
		EventBus.register(l_subscriber);
		EventBus.unregister(l_subscriber);
		EventBus.post(new Event());
		// The 300 ms wait on the plain latch gives an asynchronous delivery time to show up; the
		// EDT latch is then read without waiting.
		assertFalse(l_subscriber.m_plain.await(300, TimeUnit.MILLISECONDS));
		assertEquals(1, l_subscriber.m_edt.getCount());
	}
}
