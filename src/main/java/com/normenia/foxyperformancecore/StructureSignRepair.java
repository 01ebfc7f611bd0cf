/*
 * Normalises sign text stored in a structure template's NBT so each sign side holds four JSON text
 * lines. repairTemplate walks the template's block entries, picks sign and hanging sign tags, and
 * passes each side's messages and filtered_messages lists to repairLines. repairLines pads short
 * lists and rewrites single lines through repairJsonLine. Edits are written into the compounds
 * read from the template, and the return value counts the signs that changed.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class StructureSignRepair {
    private StructureSignRepair() {
    }

    public static int repairTemplate(CompoundTag template) {
        int repaired = 0;
        for (Tag entry : template.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) entry;
            if (!block.contains("nbt", Tag.TAG_COMPOUND)) {
                continue;
            }
            CompoundTag nbt = block.getCompound("nbt");
            String id = nbt.getString("id");
            if (!id.equals("minecraft:sign") && !id.equals("minecraft:hanging_sign")) {
                continue;
            }
            boolean changed = false;
            for (String side : new String[]{"front_text", "back_text"}) {
                if (!nbt.contains(side, Tag.TAG_COMPOUND)) {
                    continue;
                }
                CompoundTag text = nbt.getCompound(side);
                // messages is repaired before filtered_messages because padding the filtered list
                // copies lines from the already fixed messages list.
                changed |= repairLines(text, "messages", true);
                changed |= repairLines(text, "filtered_messages", false);
            }
            if (changed) {
                repaired++;
            }
        }
        return repaired;
    }

    /**
     * Returns false and leaves the tag alone when an optional field is absent, the field is not a
     * list, a non-empty list holds non-string tags, or it has more than four lines. A missing
     * required field reads as an empty list, so it is filled with four empty JSON strings.
     */
    private static boolean repairLines(CompoundTag side, String field, boolean required) {
        if (!side.contains(field) && !required) {
            return false;
        }
        if (side.contains(field) && !(side.get(field) instanceof ListTag)) {
            return false;
        }
        ListTag lines = side.getList(field, Tag.TAG_STRING);
        if ((side.get(field) instanceof ListTag original)
            && !original.isEmpty()
            && original.getElementType() != Tag.TAG_STRING) {
            return false;
        }
        if (lines.size() > 4) {
            return false;
        }
        // A list with fewer than four lines counts as changed up front, since the padding loop
        // below always extends it.
        boolean changed = lines.size() < 4;
        ListTag fixed = lines.copy();
        for (int i = 0; i < fixed.size(); i++) {
            String line = fixed.getString(i);
            String replacement = repairJsonLine(line);
            if (!replacement.equals(line)) {
                fixed.set(i, StringTag.valueOf(replacement));
                changed = true;
            }
        }
        while (fixed.size() < 4) {
            String fallback = field.equals("filtered_messages")
                ? side.getList("messages", Tag.TAG_STRING).getString(fixed.size())
                : "\"\"";
            fixed.add(StringTag.valueOf(fallback.isEmpty() ? "\"\"" : fallback));
        }
        if (changed) {
            side.put(field, fixed);
        }
        return changed;
    }

    /**
     * Null or an empty array becomes an empty JSON string. Objects, non-empty arrays and JSON
     * strings are returned unchanged. Numbers, booleans and unparsable text are wrapped as a JSON
     * string, so 42 becomes "42" and { becomes "{".
     */
    static String repairJsonLine(String raw) {
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            if (parsed.isJsonNull() || parsed.isJsonArray() && parsed.getAsJsonArray().isEmpty()) {
                return "\"\"";
            }
            if (!parsed.isJsonPrimitive() || parsed.getAsJsonPrimitive().isString()) {
                return raw;
            }
            return new JsonPrimitive(raw).toString();
        } catch (RuntimeException malformedJson) {
            return new JsonPrimitive(raw).toString();
        }
    }
}
