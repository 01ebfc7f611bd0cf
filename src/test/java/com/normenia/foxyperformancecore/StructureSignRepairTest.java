/*
 * Builds minimal structure template tags that hold one sign-like block entity, and checks which
 * front text lines StructureSignRepair.repairTemplate rewrites in place and which it leaves alone.
 * The return value is expected to be 1 when the one block entity was changed and 0 otherwise.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class StructureSignRepairTest {
	/**
	 * Wraps each line as a string tag, keeping their order.
	 */
	static ListTag strings(String... lines) {
		ListTag list = new ListTag();
		for (String line : lines) list.add(StringTag.valueOf(line));
		return list;
	}

	/** A template holding one block entity of the given id whose front text has the given fields. */
	static CompoundTag template(String id, CompoundTag front) {
		CompoundTag nbt = new CompoundTag();
		nbt.putString("id", id);
		nbt.put("front_text", front);
		CompoundTag block = new CompoundTag();
		block.put("nbt", nbt);
		CompoundTag template = new CompoundTag();
		ListTag blocks = new ListTag();
		blocks.add(block);
		template.put("blocks", blocks);
		return template;
	}

	static CompoundTag text(String field, Tag lines) {
		CompoundTag text = new CompoundTag();
		text.put(field, lines);
		return text;
	}

	/**
	 * Reads the first four string lines of the given field, for comparison after the repair.
	 */
	private static List<String> lines(CompoundTag text, String field) {
		ListTag list = text.getList(field, Tag.TAG_STRING);
		return List.of(list.getString(0), list.getString(1), list.getString(2), list.getString(3));
	}

	@Test
	void shortAndMalformedLinesBecomeFourJsonLines() {
		// One valid JSON line and three that are not valid JSON: malformed JSON, a bare number and
		// a JSON null.
		CompoundTag front = text("messages", strings("{\"text\":\"hi\"}", "{hello", "5", "null"));
		// The filtered list has a single line, [], which ends up as an empty JSON string at index
		// 0.
		front.put("filtered_messages", strings("[]"));
		assertEquals(1, StructureSignRepair.repairTemplate(template("minecraft:sign", front)));
		// The valid line stays. The malformed text and the number become JSON strings of
		// themselves, and null becomes an empty JSON string.
		assertEquals(List.of("{\"text\":\"hi\"}", "\"{hello\"", "\"5\"", "\"\""), lines(front, "messages"));
		// Missing filtered lines copy the messages at the same index.
		assertEquals(List.of("\"\"", "\"{hello\"", "\"5\"", "\"\""), lines(front, "filtered_messages"));

		CompoundTag empty = new CompoundTag();
		// A hanging sign with no messages at all gets four empty JSON lines.
		assertEquals(1, StructureSignRepair.repairTemplate(template("minecraft:hanging_sign", empty)));
		assertEquals(List.of("\"\"", "\"\"", "\"\"", "\"\""), lines(empty, "messages"));
	}

	@Test
	void leavesWhatItCannotRepairSafely() {
		ListTag overLong = strings("a", "b", "c", "d", "e");
		CompoundTag front = text("messages", overLong);
		// Five lines are more than a sign holds, so nothing changes and all five remain.
		assertEquals(0, StructureSignRepair.repairTemplate(template("minecraft:sign", front)));
		assertEquals(5, front.getList("messages", Tag.TAG_STRING).size());

		ListTag numbers = new ListTag();
		numbers.add(IntTag.valueOf(1));
		// Also left alone: a list of ints, a messages tag that is a single string, a block entity
		// that is not a sign, and four lines that are already JSON strings.
		assertEquals(0, StructureSignRepair.repairTemplate(template("minecraft:sign", text("messages", numbers))));
		assertEquals(0, StructureSignRepair.repairTemplate(template("minecraft:sign", text("messages", StringTag.valueOf("x")))));
		assertEquals(0, StructureSignRepair.repairTemplate(template("minecraft:chest", text("messages", strings("a")))));
		assertEquals(0, StructureSignRepair.repairTemplate(template("minecraft:sign", text("messages", strings("\"a\"", "\"b\"", "\"c\"", "\"d\"")))));
	}
}
