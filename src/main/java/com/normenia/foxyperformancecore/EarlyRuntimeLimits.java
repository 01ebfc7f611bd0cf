/*
 * Sets default system properties that limit the common ForkJoinPool and the Kotlin coroutine
 * scheduler, based on the processor count, and returns the computed values. The common pool reads
 * its parallelism property when it is first initialized, so these defaults only matter if apply
 * runs before that happens.
 */
package com.normenia.foxyperformancecore;

final class EarlyRuntimeLimits {
	private EarlyRuntimeLimits() {}

	static Result apply() {
		int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
		int commonParallelism = cores >= 4 ? 2 : 1;
		int coroutineCore = commonParallelism;
		// Example: 8 processors give parallelism 2, core 2 and max min(4, 4) = 4; 2 processors
		// give 1, 1 and max(1, 2) = 2.
		int coroutineMax = Math.max(coroutineCore, Math.min(4, coroutineCore * 2));

		setIfAbsent("java.util.concurrent.ForkJoinPool.common.parallelism", commonParallelism);
		setIfAbsent("kotlinx.coroutines.scheduler.core.pool.size", coroutineCore);
		setIfAbsent("kotlinx.coroutines.scheduler.max.pool.size", coroutineMax);
		setIfAbsent("kotlinx.coroutines.io.parallelism", coroutineMax);
		// The result reports the computed values even where an existing property was kept.
		return new Result(cores, commonParallelism, coroutineCore, coroutineMax);
	}

	private static void setIfAbsent(String key, int value) {
		// Values already set, e.g. on the command line, are left untouched.
		if (System.getProperty(key) == null) System.setProperty(key, Integer.toString(value));
	}

	record Result(int processors, int commonParallelism, int coroutineCore, int coroutineMaximum) {}
}
