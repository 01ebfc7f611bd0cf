/*
 * Rewrites selected mods' recipe, loot table and loot modifier JSON in place into the shape the
 * loader expects. Each rule is chosen by directory, namespace or full resource id. repair ORs
 * together whether any rule changed something. Helpers walk loot functions recursively, add
 * neoforge:mod_loaded conditions without duplicating them, and read string fields with "" standing
 * for missing or non-string values so comparisons never meet null.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

public final class CompatibilityJsonRules {
	private static final Set<String> LEGACY_RESULT_MODS = Set.of("snuffles", "tf_dnv", "evenmoreinstruments");

	private CompatibilityJsonRules() {}

	public static boolean repair(String directory, String id, JsonObject json) {
		// The id must contain a colon; otherwise indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String namespace = id.substring(0, id.indexOf(':'));
		boolean changed = false;
		if (directory.equals("recipe")) {
			// Move a legacy result's item field to id, or wrap a bare string result as {"id": ...}.
			if (LEGACY_RESULT_MODS.contains(namespace) && string(json, "type").startsWith("minecraft:")) {
				JsonElement result = json.get("result");
				if (result != null && result.isJsonObject()) {
					JsonObject stack = result.getAsJsonObject();
					// When both item and id exist, the result is left as is.
					if (stack.has("item") && !stack.has("id")) {
						// remove returns the removed element, so the same value moves unchanged
						// under the new key.
						stack.add("id", stack.remove("item"));
						changed = true;
					}
				} else if (result != null && result.isJsonPrimitive() && result.getAsJsonPrimitive().isString()) {
					JsonObject stack = new JsonObject();
					stack.addProperty("id", result.getAsString());
					json.add("result", stack);
					changed = true;
				}
			}

			// Rename a bare id key to item in the placard's ingredients.
			if (id.equals("createdeco:placard") && json.has("ingredients") && json.get("ingredients").isJsonArray()) {
				for (JsonElement element : json.getAsJsonArray("ingredients")) {
					if (!element.isJsonObject()) continue;
					JsonObject ingredient = element.getAsJsonObject();
					// Ingredients that already carry item, tag or type are left alone.
					if (ingredient.has("id") && !ingredient.has("item") && !ingredient.has("tag") && !ingredient.has("type")) {
						ingredient.add("item", ingredient.remove("id"));
						changed = true;
					}
				}
			}

			// Rewrite neoforge:never conditions as neoforge:false.
			if (id.equals("farmersdelight:melon_juice") || id.equals("farmersrespite:brewing/melon_juice_from_water")) {
				if (json.has("neoforge:conditions") && json.get("neoforge:conditions").isJsonArray()) {
					for (JsonElement element : json.getAsJsonArray("neoforge:conditions")) {
						if (element.isJsonObject() && string(element.getAsJsonObject(), "type").equals("neoforge:never")) {
							element.getAsJsonObject().addProperty("type", "neoforge:false");
							changed = true;
						}
					}
				}
			}

			// Only load these recipes when the mod providing their material is present.
			if (id.equals("ironbookshelves:enderite_bookshelf_recipe")) changed |= addModCondition(json, "enderitemod");
			if (id.equals("ironbookshelves:zurite_bookshelf_recipe")) changed |= addModCondition(json, "kuromaterials");
		}

		if (directory.equals("loot_table") && namespace.equals("unusualfishmod")) {
			changed |= repairLootFunctions(json);
		}
		// Only load the Ice and Fire fallback tables when that mod is present.
		if (directory.equals("loot_table") && id.startsWith("easy_mob_farm:entities/fallback/iceandfire/")) {
			changed |= addModCondition(json, "iceandfire");
		}
		// Rename the lootTable key to table in add_loot_table modifiers.
		if (directory.equals("loot_modifiers")
			&& namespace.equals("expandeddelight")
			&& string(json, "type").equals("farmersdelight:add_loot_table")
			&& json.has("lootTable")
			&& !json.has("table")) {
			json.add("table", json.remove("lootTable"));
			changed = true;
		}

		return changed;
	}

	private static boolean repairLootFunctions(JsonElement element) {
		boolean changed = false;
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			// Map looting_enchant to enchanted_count_increase with the looting enchantment.
			if (string(object, "function").equals("minecraft:looting_enchant")) {
				object.addProperty("function", "minecraft:enchanted_count_increase");
				if (!object.has("enchantment")) object.addProperty("enchantment", "minecraft:looting");
				changed = true;
			}
			// Recursing into every value finds functions at any depth, e.g.
			// {"pools":[{"functions":[{"function":"minecraft:looting_enchant"}]}]} becomes
			// enchanted_count_increase with enchantment minecraft:looting added.
			for (var entry : object.entrySet()) changed |= repairLootFunctions(entry.getValue());
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) changed |= repairLootFunctions(child);
		}
		return changed;
	}

	private static boolean addModCondition(JsonObject json, String modId) {
		// A conditions value that is not an array is left untouched and reported as unchanged.
		if (json.has("neoforge:conditions") && !json.get("neoforge:conditions").isJsonArray()) return false;
		JsonArray conditions = json.has("neoforge:conditions") ? json.getAsJsonArray("neoforge:conditions") : new JsonArray();
		for (JsonElement element : conditions) {
			if (!element.isJsonObject()) continue;
			JsonObject condition = element.getAsJsonObject();
			// An identical mod_loaded condition already present makes the call a no-op, so
			// repeated repairs do not stack conditions.
			if (string(condition, "type").equals("neoforge:mod_loaded") && string(condition, "modid").equals(modId)) return false;
		}
		JsonObject condition = new JsonObject();
		condition.addProperty("type", "neoforge:mod_loaded");
		condition.addProperty("modid", modId);
		conditions.add(condition);
		// Needed for a newly created array; re-adding an existing one changes nothing.
		json.add("neoforge:conditions", conditions);
		return true;
	}

	private static String string(JsonObject json, String name) {
		JsonElement element = json.get(name);
		// Missing keys, JSON null, numbers, booleans, objects and arrays all yield "".
		return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() ? element.getAsString() : "";
	}
}
