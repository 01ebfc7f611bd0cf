/*
 * Exercises FieldGuideSearchScope, which narrows a rule list to the rules of one entry, but only
 * while an enabled scope is open. Scopes open and close like resources and nest: the innermost
 * open scope decides whether narrowing happens, and scopes must close in reverse order.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FieldGuideSearchScopeTest {
	/**
	 * Rule i is written "<prefix><i mod 4>|biome<i>", so each of the four entries owns every
	 * fourth rule, and 16 rules give each entry four.
	 */
	private static ArrayList<String> rules(String prefix, int count) {
		ArrayList<String> rules = new ArrayList<>();
		for (int i = 0; i < count; i++) rules.add(prefix + (i % 4) + "|biome" + i);
		return rules;
	}

	@Test
	void onlyStandardListsOfSixteenOrMoreAreNarrowed() {
		List<String> rules = rules("e", 16);
		// With no scope open, the same list instance comes back unnarrowed.
		assertSame(rules, FieldGuideSearchScope.candidates(rules, "e1"));
		try (FieldGuideSearchScope scope = FieldGuideSearchScope.open(true)) {
			assertEquals(List.of("e1|biome1", "e1|biome5", "e1|biome9", "e1|biome13"), FieldGuideSearchScope.candidates(rules, "e1"));
			// An immutable copy is narrowed too, while a 15-rule list and a LinkedList come back
			// as the same instance.
			assertEquals(4, FieldGuideSearchScope.candidates(List.of(rules.toArray(String[]::new)), "e2").size());
			List<String> small = rules("e", 15);
			assertSame(small, FieldGuideSearchScope.candidates(small, "e1"));
			LinkedList<String> linked = new LinkedList<>(rules);
			assertSame(linked, FieldGuideSearchScope.candidates(linked, "e1"));
		}
		try (FieldGuideSearchScope scope = FieldGuideSearchScope.open(false)) {
			assertSame(rules, FieldGuideSearchScope.candidates(rules, "e1"));
		}
	}

	@Test
	void indexesFollowTheListsOfOneScope() {
		try (FieldGuideSearchScope scope = FieldGuideSearchScope.open(true)) {
			ArrayList<String> rules = rules("e", 20);
			// Entry e0 owns rules 0, 4, 8, 12 and 16 of twenty, hence five. Renaming rule 1 to an
			// e0 rule makes six, so the index sees the change.
			assertEquals(5, FieldGuideSearchScope.candidates(rules, "e0").size());
			rules.set(1, "e0|changed");
			assertEquals(6, FieldGuideSearchScope.candidates(rules, "e0").size());
			rules.set(2, null);
			// A null rule makes the whole list come back.
			assertSame(rules, FieldGuideSearchScope.candidates(rules, "e0"));
			for (int list = 0; list < 7; list++) FieldGuideSearchScope.candidates(rules("f", 16), "f0");
			ArrayList<String> ninth = rules("g", 16);
			// The first list and seven more have been indexed in this scope, so this ninth list is
			// returned as is.
			assertSame(ninth, FieldGuideSearchScope.candidates(ninth, "g0"));
		}
	}

	@Test
	void scopesCloseInReverseOrder() {
		FieldGuideSearchScope outer = FieldGuideSearchScope.open(true);
		FieldGuideSearchScope inner = FieldGuideSearchScope.open(false);
		// Closing the outer scope while the inner one is open throws and leaves both open, so the
		// disabled inner scope still governs the next lookup.
		assertThrows(IllegalStateException.class, outer::close);
		List<String> rules = rules("e", 16);
		assertSame(rules, FieldGuideSearchScope.candidates(rules, "e1"));
		inner.close();
		// With the inner scope closed, the enabled outer scope applies again and e1 narrows to
		// four rules.
		assertEquals(4, FieldGuideSearchScope.candidates(rules, "e1").size());
		outer.close();
		assertSame(rules, FieldGuideSearchScope.candidates(rules, "e1"));
	}
}
