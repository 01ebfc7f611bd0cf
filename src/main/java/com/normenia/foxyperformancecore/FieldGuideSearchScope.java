/*
 * Narrows a rule list to the rules whose entry key matches, but only while a per-thread scope is
 * open. open pushes a scope onto a thread-local chain and close pops it, so scopes must close in
 * reverse order, as try-with-resources does. candidates consults the innermost scope, reusing or
 * rebuilding a RuleIndex for each list instance. Enabled scopes add their counts to global totals
 * on close.
 */
package com.normenia.foxyperformancecore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.LongAdder;

public final class FieldGuideSearchScope implements AutoCloseable {
	private static final ThreadLocal<FieldGuideSearchScope> CURRENT = new ThreadLocal<>();
	/**
	 * Lists larger than this, or smaller than 16, are returned unfiltered.
	 */
	private static final int MAX_RULES = 65536;
	/**
	 * At most 8 distinct lists are indexed per scope; further lists pass through unfiltered.
	 */
	private static final int MAX_LISTS = 8;
	private static final LongAdder QUERIES = new LongAdder();
	private static final LongAdder BUILDS = new LongAdder();
	private static final LongAdder SKIPPED = new LongAdder();

	private final FieldGuideSearchScope previous;
	private final boolean enabled;
	/**
	 * Identity keys give two equal lists separate indexes. Contents are rechecked on each use
	 * because a list may change between calls.
	 */
	private final IdentityHashMap<List<String>, RuleIndex> indexes = new IdentityHashMap<>();
	private long builds;
	private long skipped;

	private FieldGuideSearchScope(boolean enabled) {
		this.enabled = enabled;
		this.previous = CURRENT.get();
		CURRENT.set(this);
	}

	public static FieldGuideSearchScope open(boolean enabled) {
		return new FieldGuideSearchScope(enabled);
	}

	public static boolean enabled() {
		return FoxyConfig.OPTIMIZE_FIELD_GUIDE_SEARCH.getAsBoolean();
	}

	public static List<String> candidates(List<String> rules, String entryId) {
		FieldGuideSearchScope scope = CURRENT.get();
		if (scope == null || !scope.enabled || rules == null || entryId == null || rules.size() < 16 || rules.size() > MAX_RULES || !standardList(rules)) {
			return rules;
		}

		RuleIndex index = scope.indexes.get(rules);
		// Rebuilding for changed contents replaces the existing entry, so the MAX_LISTS limit only
		// blocks lists not yet seen.
		if (index == null || !index.matches(rules)) {
			if (index == null && scope.indexes.size() >= MAX_LISTS) return rules;
			index = new RuleIndex(rules);
			scope.indexes.put(rules, index);
			scope.builds++;
		}
		// A single null rule disables filtering for the whole list.
		if (index.hasNull) return rules;
		// Example: with 20 rules, 3 of them "a|x", "a|y" and "a|z", the entry "a" gets those 3 and
		// skipped grows by 17. An unknown entry gets an empty list, so all rules are skipped.
		List<String> candidates = index.byEntry.getOrDefault(entryId, List.of());
		scope.skipped += rules.size() - candidates.size();
		return candidates;
	}

	private static boolean standardList(List<String> rules) {
		Class<?> type = rules.getClass();
		// Only ArrayList and the JDK's immutable ListN class qualify; any other list type is
		// returned as given.
		return type == ArrayList.class || type.getName().equals("java.util.ImmutableCollections$ListN");
	}

	@Override
	public void close() {
		if (CURRENT.get() != this) throw new IllegalStateException("Search scopes closed out of order");
		if (previous == null) CURRENT.remove();
		else CURRENT.set(previous);
		// Indexes never outlive their scope.
		indexes.clear();
		// Each enabled scope counts as one query. Disabled scopes add nothing to the totals.
		if (enabled) {
			QUERIES.increment();
			BUILDS.add(builds);
			SKIPPED.add(skipped);
		}
	}

	public static long queries() { return QUERIES.sum(); }

	public static long indexesBuilt() { return BUILDS.sum(); }

	public static long rulesSkipped() { return SKIPPED.sum(); }

	private static final class RuleIndex {
		final String[] snapshot;
		final Map<String, List<String>> byEntry = new HashMap<>();
		boolean hasNull;

		RuleIndex(List<String> rules) {
			snapshot = rules.toArray(String[]::new);
			for (String rule : snapshot) {
				if (rule == null) {
					hasNull = true;
					continue;
				}
				String[] parts = rule.split("\\|");
				// A rule like "entry|target" is filed under "entry". Rules with no bar or with
				// several bars, and "a|", which split trims to one part, appear in no candidate
				// list.
				if (parts.length == 2) byEntry.computeIfAbsent(parts[0], ignored -> new ArrayList<>()).add(rule);
			}
		}

		boolean matches(List<String> rules) {
			if (snapshot.length != rules.size()) return false;
			for (int i = 0; i < snapshot.length; i++) {
				if (!Objects.equals(snapshot[i], rules.get(i))) return false;
			}
			return true;
		}
	}
}
