// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.slf4j.Logger;

/** The keys of one config file; their values are read from the file that load() ties the spec to. */
public class ModConfigSpec {
	private static final Logger LOGGER = LogUtils.getLogger();
	private final List<ConfigValue<?>> values;
	private CommentedFileConfig config;

	private ModConfigSpec(List<ConfigValue<?>> values) {
		this.values = values;
		values.forEach(value -> value.spec = this);
	}

	/** Reads the file, writes each missing or invalid key with its default and each key's comment, and saves it when anything changed. */
	public void load(Path file) {
		CommentedFileConfig loaded = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
		loaded.load();
		boolean changed = false;
		for (ConfigValue<?> value : values) {
			Object current = loaded.get(value.path);
			if (!value.accepts(current)) {
				if (current != null) LOGGER.warn("Config {}: {} = {} is not valid; using the default, {}", file.getFileName(), value.path, current, value.defaultValue);
				loaded.set(value.path, value.defaultValue);
				changed = true;
			}
			if (value.comment != null && !value.comment.equals(loaded.getComment(value.path))) {
				loaded.setComment(value.path, value.comment);
				changed = true;
			}
		}
		if (changed) loaded.save();
		// The file is closed once it has been read and corrected, and get() then reads only this
		// in-memory copy. Later edits to the file on disk are therefore not seen, whereas NeoForge
		// watches config files and reloads them.
		loaded.close();
		config = loaded;
	}

	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private String comment;

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			return add(new BooleanValue(path, takeComment(""), defaultValue));
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			return add(new IntValue(path, takeComment(" Range: " + min + " ~ " + max), defaultValue, min, max));
		}

		/** The pending comment, one space before each line, with the given last line; it applies to the next key only. */
		private String takeComment(String lastLine) {
			String text = comment == null ? lastLine : " " + comment + (lastLine.isEmpty() ? "" : "\n" + lastLine);
			comment = null;
			return text.isEmpty() ? null : text;
		}

		private <T extends ConfigValue<?>> T add(T value) {
			values.add(value);
			return value;
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(List.copyOf(values));
		}
	}

	public static class ConfigValue<T> implements Supplier<T> {
		final String path;
		final String comment;
		final T defaultValue;
		ModConfigSpec spec;

		ConfigValue(String path, String comment, T defaultValue) {
			this.path = path;
			this.comment = comment;
			this.defaultValue = defaultValue;
		}

		boolean accepts(Object value) {
			return defaultValue.getClass().isInstance(value);
		}

		@Override
		public T get() {
			if (spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
			return Objects.requireNonNull(spec.config.get(path));
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
		BooleanValue(String path, String comment, Boolean defaultValue) {
			super(path, comment, defaultValue);
		}

		@Override
		public boolean getAsBoolean() {
			return get();
		}
	}

	public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
		private final int min;
		private final int max;

		IntValue(String path, String comment, Integer defaultValue, int min, int max) {
			super(path, comment, defaultValue);
			this.min = min;
			this.max = max;
		}

		@Override
		boolean accepts(Object value) {
			return super.accepts(value) && (Integer) value >= min && (Integer) value <= max;
		}

		@Override
		public int getAsInt() {
			return get();
		}
	}
}
