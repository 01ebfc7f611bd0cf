// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Its element type is the type of its first element. */
public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type;

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	public byte getElementType() {
		return type;
	}

	@Override
	public Tag get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Tag set(int index, Tag tag) {
		return list.set(index, tag);
	}

	@Override
	public void add(int index, Tag tag) {
		// Mixed element types are accepted; Minecraft's ListTag throws on a mismatched add.
		if (list.isEmpty()) type = tag.getId();
		list.add(index, tag);
	}

	/** A string element's text, another element's text form, or "" past the end. */
	public String getString(int index) {
		if (index < 0 || index >= size()) return "";
		Tag tag = get(index);
		return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
	}

	public int getInt(int index) {
		return index >= 0 && index < size() && get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
	}

	@Override
	public ListTag copy() {
		ListTag copy = new ListTag();
		for (Tag tag : list) copy.add(tag.copy());
		return copy;
	}
}
