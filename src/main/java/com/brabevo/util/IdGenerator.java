package com.brabevo.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that are unique in this process, such as loader ids.
 */
public final class IdGenerator {

	private static final AtomicInteger lastId = new AtomicInteger();

	private IdGenerator() {
	}

	public static int generateId() {
		return lastId.incrementAndGet();
	}
}
