/*
 * Checks the mixins through the game's real load paths: the data-pack files TestGame wrote are
 * read back from SERVER.data, a structure template with a broken sign is loaded, and Field Guide's
 * biome search runs once with the index and once without. Mod counters are global for the JVM and
 * other tests may already have raised them, so each test reads them before acting and expects the
 * old value plus its own increase, either directly or from a freshly written report.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evandev.fieldguide.client.ClientFieldGuideManager;
import com.evandev.fieldguide.client.search.SearchManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.Test;

/** The data-pack, sign and Field Guide mixins, through the classes the stand-in game's agent wove. */
class WovenMixinTest {
	private static final MinecraftServer SERVER = TestGame.SERVER;

	@Test
	void dataPackJsonRepair() throws Exception {
		Map<ResourceLocation, JsonElement> recipes = SERVER.data.get("recipe");
		// fluff.json had result.item with a count; after loading, the result carries an "id"
		// instead.
		assertEquals("snuffles:fluff", recipes.get(ResourceLocation.fromNamespaceAndPath("snuffles", "fluff")).getAsJsonObject().getAsJsonObject("result").get("id").getAsString());
		// torch.json already uses "id", so it loads exactly as written on disk.
		assertEquals(JsonParser.parseString(TestGame.read("datapacks/compat/data/minecraft/recipe/torch.json")), recipes.get(ResourceLocation.fromNamespaceAndPath("minecraft", "torch")));
		// The minecraft:looting_enchant function from sailfin.json comes back as
		// enchanted_count_increase with the looting enchantment.
		assertTrue(SERVER.data.get("loot_table").toString().contains("\"function\":\"minecraft:enchanted_count_increase\",\"enchantment\":\"minecraft:looting\""));
		// The lootTable key from salt.json is found as "table" after loading.
		assertTrue(SERVER.data.get("loot_modifiers").get(ResourceLocation.fromNamespaceAndPath("expandeddelight", "salt")).getAsJsonObject().has("table"));
		// Data loads once for each launch, so each of the three repaired files counts 1; torch,
		// which needed no repair, has no entry.
		assertEquals(JsonParser.parseString("{'loot_modifiers/expandeddelight:salt': 1, 'loot_table/unusualfishmod:entities/sailfin': 1, 'recipe/snuffles:fluff': 1}"),
			TestGame.report("compatibility-repairs.json").get("schemaRepairsSinceLaunch"));
	}

	@Test
	void structureTemplateSignRepair() throws Exception {
		// A sign whose message list has one string, "{broken", which is not valid component JSON.
		CompoundTag tag = StructureSignRepairTest.template("minecraft:sign", StructureSignRepairTest.text("messages", StructureSignRepairTest.strings("{broken")));
		CompoundTag sign = new CompoundTag();
		sign.putString("Name", "minecraft:oak_sign");
		// The palette entry gives the sign a sign block, so the template holds it as a block with
		// a block entity.
		ListTag palette = new ListTag();
		palette.add(sign);
		tag.put("palette", palette);
		// Read before the load so the check below can allow for signs repaired earlier in this
		// JVM.
		long signs = CompatibilityFixes.repairedSigns();
		StructureTemplate template = new StructureTemplate();
		template.load(null, tag);
		ListTag lines = template.blocks().get(0).nbt().getCompound("front_text").getList("messages", Tag.TAG_STRING);
		// The broken line is wrapped as a JSON string, and the three missing lines are filled with
		// empty text, giving four lines.
		assertEquals(List.of("\"{broken\"", "\"\"", "\"\"", "\"\""), List.of(lines.getString(0), lines.getString(1), lines.getString(2), lines.getString(3)));
		assertEquals(signs + 1, CompatibilityFixes.repairedSigns());
		assertEquals(signs + 1, TestGame.report("compatibility-repairs.json").get("repairedTemplateSignsSinceLaunch").getAsLong());
	}

	@Test
	void fieldGuideBiomeSearchIndex() throws Exception {
		List<Object> entries = new ArrayList<>();
		List<String> additions = new ArrayList<>();
		List<String> removals = new ArrayList<>();
		// 20 mobs with a plains and a desert addition each, which makes 40 additions; plains is
		// removed for i = 0, 3, …, 18, which is 7 mobs.
		for (int i = 0; i < 20; i++) {
			entries.add(ResourceLocation.fromNamespaceAndPath("mobs", "m" + i));
			additions.add("mobs:m" + i + "|minecraft:plains");
			additions.add("mobs:m" + i + "|minecraft:desert");
			if (i % 3 == 0) removals.add("mobs:m" + i + "|minecraft:plains");
		}
		long searches = FieldGuideSearchScope.queries();
		long indexes = FieldGuideSearchScope.indexesBuilt();
		long skipped = FieldGuideSearchScope.rulesSkipped();
		ClientFieldGuideManager.INSTANCE.additions = additions;
		ClientFieldGuideManager.INSTANCE.removals = removals;
		// The first search runs on ArrayList rules, the kind the index applies to.
		List<Object> indexed = SearchManager.matchByBiome("plains", entries, false);
		// A list of another class is searched in full, as without the index.
		ClientFieldGuideManager.INSTANCE.additions = new LinkedList<>(additions);
		// The indexed and the full search must give the same entries.
		assertEquals(SearchManager.matchByBiome("plains", entries, false), indexed);
		// 20 mobs minus the 7 removed from plains.
		assertEquals(13, indexed.size());
		var report = TestGame.report("code-optimizations.json");
		// Both searches are counted.
		assertEquals(searches + 2, report.get("fieldGuideBiomeSearches").getAsLong());
		// Only the ArrayList search builds an index.
		assertEquals(indexes + 1, report.get("fieldGuideRuleIndexesBuilt").getAsLong());
		// For each of the 20 entries, 38 visits are avoided: the 40 additions minus that entry's
		// own 2.
		assertEquals(skipped + 20 * 38, report.get("fieldGuideUnrelatedRuleVisitsAvoided").getAsLong());
	}
}
