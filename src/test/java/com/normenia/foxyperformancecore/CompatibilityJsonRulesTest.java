/*
 * Drives CompatibilityJsonRules.repair with a data directory name, a namespaced id and a JSON
 * object, then compares the edited object with the expected text. Repairs are tied to particular
 * namespaces, ids, types or layouts, so the untouched cases show similar shapes that are left
 * alone when one of these differs.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class CompatibilityJsonRulesTest {
	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/**
	 * Expects repair to report a change and the object, edited in place, to equal the parsed
	 * expected text.
	 */
	private static void assertRepair(String directory, String id, String before, String after) {
		JsonObject json = json(before);
		assertTrue(CompatibilityJsonRules.repair(directory, id, json));
		assertEquals(json(after), json);
	}

	/**
	 * Expects no change to be reported and the object to still equal a fresh parse of its own
	 * text.
	 */
	private static void assertUntouched(String directory, String id, String text) {
		JsonObject json = json(text);
		assertFalse(CompatibilityJsonRules.repair(directory, id, json));
		assertEquals(json(text), json);
	}

	@Test
	void legacyRecipeResults() {
		// The bare string result of a smelting recipe becomes an object that holds the item as its
		// id.
		assertRepair("recipe", "tf_dnv:b", "{type:'minecraft:smelting',result:'tf_dnv:x'}", "{type:'minecraft:smelting',result:{id:'tf_dnv:x'}}");
		// Left alone here: a result that already has an id, a create:mixing recipe, and an id in
		// the minecraft namespace.
		assertUntouched("recipe", "snuffles:c", "{type:'minecraft:crafting_shaped',result:{item:'a',id:'b'}}");
		assertUntouched("recipe", "snuffles:d", "{type:'create:mixing',result:{item:'a'}}");
		assertUntouched("recipe", "minecraft:e", "{type:'minecraft:crafting_shaped',result:{item:'a'}}");
	}

	@Test
	void namedRecipes() {
		// Only an ingredient object whose sole key is id has that key renamed to item; an object
		// that also has a tag, and a plain string, stay as they are.
		assertRepair("recipe", "createdeco:placard", "{ingredients:[{id:'a'},{id:'b',tag:'c'},'x']}", "{ingredients:[{item:'a'},{id:'b',tag:'c'},'x']}");
		// A neoforge:never condition becomes neoforge:false, and the other conditions in the array
		// keep their order.
		assertRepair("recipe", "farmersdelight:melon_juice", "{'neoforge:conditions':[{type:'neoforge:never'},{type:'other'}]}", "{'neoforge:conditions':[{type:'neoforge:false'},{type:'other'}]}");
		// An empty recipe under this id gains a mod_loaded condition. An id that already has its
		// condition, or whose conditions are an object rather than an array, is not changed.
		assertRepair("recipe", "ironbookshelves:zurite_bookshelf_recipe", "{}", "{'neoforge:conditions':[{type:'neoforge:mod_loaded',modid:'kuromaterials'}]}");
		assertUntouched("recipe", "ironbookshelves:enderite_bookshelf_recipe", "{'neoforge:conditions':[{type:'neoforge:mod_loaded',modid:'enderitemod'}]}");
		assertUntouched("recipe", "ironbookshelves:enderite_bookshelf_recipe", "{'neoforge:conditions':{}}");
	}

	@Test
	void lootTablesAndModifiers() {
		// Each looting_enchant function becomes enchanted_count_increase, and gains
		// minecraft:looting as its enchantment only when it had none.
		assertRepair("loot_table", "unusualfishmod:f", "{pools:[{entries:[{functions:[{function:'minecraft:looting_enchant'},{function:'minecraft:looting_enchant',enchantment:'e'}]}]}]}",
			"{pools:[{entries:[{functions:[{function:'minecraft:enchanted_count_increase',enchantment:'minecraft:looting'},{function:'minecraft:enchanted_count_increase',enchantment:'e'}]}]}]}");
		// A different namespace, with its functions at the top level, is not rewritten.
		assertUntouched("loot_table", "otherfish:f", "{functions:[{function:'minecraft:looting_enchant'}]}");
		// Loot tables can gain a mod_loaded condition too, here for an id that ends in a dragon
		// entity path.
		assertRepair("loot_table", "easy_mob_farm:entities/fallback/iceandfire/dragon", "{}", "{'neoforge:conditions':[{type:'neoforge:mod_loaded',modid:'iceandfire'}]}");
		// A loot modifier that carries both lootTable and table is reported unchanged.
		assertUntouched("loot_modifiers", "expandeddelight:m", "{type:'farmersdelight:add_loot_table',lootTable:'t',table:'u'}");
	}
}
