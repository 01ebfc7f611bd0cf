// Stand-in for Mojang's Brigadier (plain, written from this mod's calls).
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	private final String literal;

	protected LiteralArgumentBuilder(String literal) {
		this.literal = literal;
	}

	public static <S> LiteralArgumentBuilder<S> literal(String name) {
		return new LiteralArgumentBuilder<>(name);
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis() {
		return this;
	}

	/**
	 * Brigadier parses through built nodes, not through builders as this stub does.
	 */
	@Override
	public boolean parse(String word, Map<String, Object> arguments) {
		return word.equals(literal);
	}
}
