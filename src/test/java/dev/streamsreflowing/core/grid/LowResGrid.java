package dev.streamsreflowing.core.grid;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Test fake of Streams Reflowing's grid with its private sampler executor. */
public final class LowResGrid {
	/**
	 * Six core and six maximum threads; samplerMaximum reports the maximum as it stands when
	 * called.
	 */
	private static final ThreadPoolExecutor SAMPLER = new ThreadPoolExecutor(6, 6, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

	public static int samplerMaximum() {
		return SAMPLER.getMaximumPoolSize();
	}
}
