/*
 * Names each pool thread LocalTaskExecutor- plus a counter starting at 1, for example
 * LocalTaskExecutor-1. The atomic counter keeps names distinct within one factory.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalTaskExecutorThreadFactory implements ThreadFactory {

	private final AtomicInteger m_count;

	public LocalTaskExecutorThreadFactory() {
		m_count = new AtomicInteger();
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, new StringBuilder("LocalTaskExecutor-").append(m_count.incrementAndGet()).toString());
	}
}
