/*
 * Mimics the search side for tests: matchByBiome checks each entry against the biome rule lists
 * held by ClientFieldGuideManager.INSTANCE, so tests fill those lists before calling it.
 */
package com.evandev.fieldguide.client.search;

import com.evandev.fieldguide.client.ClientFieldGuideManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Test fake of Field Guide's search: an entry matches a biome added to it and not removed from it. */
public final class SearchManager {
	/**
	 * An entry is kept when at least one addition matches and no removal does. For example, with
	 * additions ["a:b|forest"] and removals ["a:b|forest_dark"], the query "forest" with exact
	 * false drops a:b, because the removal also contains the query. Each entry must be a
	 * ResourceLocation or the cast throws.
	 */
	public static List<Object> matchByBiome(String query, List<Object> entries, boolean exact) {
		List<Object> matches = new ArrayList<>();
		for (Object entry : entries) {
			ResourceLocation entryId = (ResourceLocation) entry;
			boolean found = false;
			for (String rule : ClientFieldGuideManager.INSTANCE.getBiomeAdditions()) found |= matches(rule, entryId, query, exact);
			for (String rule : ClientFieldGuideManager.INSTANCE.getBiomeRemovals()) found &= !matches(rule, entryId, query, exact);
			if (found) matches.add(entry);
		}
		return matches;
	}

	private static boolean matches(String rule, ResourceLocation entryId, String query, boolean exact) {
		// The pipe is escaped because split takes a regex; a rule that does not split into exactly
		// two parts never matches.
		String[] parts = rule.split("\\|");
		return parts.length == 2 && parts[0].equals(entryId.toString()) && (exact ? parts[1].equals(query) : parts[1].contains(query));
	}
}
