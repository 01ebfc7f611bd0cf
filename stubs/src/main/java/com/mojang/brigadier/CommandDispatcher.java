// Stand-in for Mojang's Brigadier (plain, written from this mod's calls).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	public void register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
	}

	/** Walks the tree one space-separated word at a time; the node reached by the last word runs. */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S, ?>> nodes = roots;
		ArgumentBuilder<S, ?> current = null;
		for (String word : input.strip().split(" +")) {
			ArgumentBuilder<S, ?> next = null;
			for (ArgumentBuilder<S, ?> node : nodes) {
				// The first fitting child in registration order wins, while Brigadier prefers a
				// matching literal and tries other siblings when one fails to parse.
				if (node.getRequirement().test(source) && node.parse(word, arguments)) {
					next = node;
					break;
				}
			}
			if (next == null) throw new CommandSyntaxException(current == null ? "Unknown command: " + input : "Incorrect argument for command: " + word);
			current = next;
			nodes = next.getChildren();
		}
		if (current == null || current.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return current.getCommand().run(new CommandContext<>(source, arguments));
	}
}
