package com.normenia.foxyperformancecore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Caps the private sampler executor of Streams Reflowing, which is reached reflectively.
 *
 * <p>The adjustment is skipped cleanly when the mod is absent or no matching executor is found.</p>
 */
final class RuntimePoolGuard {
    private static final String STREAMS_GRID = "dev.streamsreflowing.core.grid.LowResGrid";

    private RuntimePoolGuard() {
    }

    static Result capStreamsReflowingSampler() {
        int processors = Math.max(1, Runtime.getRuntime().availableProcessors());
        // Two threads on machines with four or more processors, otherwise one.
        int cap = processors >= 4 ? 2 : 1;
        try {
            Class<?> grid = Class.forName(STREAMS_GRID);
            for (Field field : grid.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())
                        || !ThreadPoolExecutor.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (!(value instanceof ThreadPoolExecutor executor)) {
                    continue;
                }
                int before = executor.getMaximumPoolSize();
                // The first matching executor decides the result; later static executors in the
                // class are not examined.
                if (before <= cap) {
                    return new Result("Streams Reflowing sampler", before, before, false, "already within budget");
                }
                // Lowering core first avoids rejecting legal values when this runs while the
                // executor still holds its original larger core and maximum settings.
                executor.setCorePoolSize(Math.min(executor.getCorePoolSize(), cap));
                executor.setMaximumPoolSize(cap);
                return new Result("Streams Reflowing sampler", before, cap, true, "ok");
            }
            return new Result("Streams Reflowing sampler", 0, 0, false, "executor not found");
        } catch (ClassNotFoundException absent) {
            return new Result("Streams Reflowing sampler", 0, 0, false, "not installed");
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return new Result("Streams Reflowing sampler", 0, 0, false,
                    exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
    }

    record Result(String pool, int before, int after, boolean changed, String message) {
    }
}
