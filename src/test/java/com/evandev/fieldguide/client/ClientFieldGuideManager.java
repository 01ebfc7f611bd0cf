package com.evandev.fieldguide.client;

import java.util.ArrayList;
import java.util.List;

/** Test fake of Field Guide's client manager: biome modifier rules written "entry|biome". */
public final class ClientFieldGuideManager {
	public static final ClientFieldGuideManager INSTANCE = new ClientFieldGuideManager();
	public List<String> additions = new ArrayList<>();
	public List<String> removals = new ArrayList<>();

	/**
	 * Returns the live list, so callers see later edits made to it.
	 */
	public List<String> getBiomeAdditions() {
		return additions;
	}

	public List<String> getBiomeRemovals() {
		return removals;
	}
}
