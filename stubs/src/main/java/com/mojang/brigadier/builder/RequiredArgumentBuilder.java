// Stand-in for Brigadier's argument node: takes what its type parses and keeps it under its name.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
	private final String name;
	private final StringArgumentType type;

	private RequiredArgumentBuilder(String name, StringArgumentType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Only string arguments here; Brigadier's version takes any ArgumentType and value type.
	 */
	public static <S> RequiredArgumentBuilder<S, String> argument(String name, StringArgumentType type) {
		return new RequiredArgumentBuilder<>(name, type);
	}

	@Override
	protected RequiredArgumentBuilder<S, T> getThis() {
		return this;
	}

	@Override
	public int match(String rest, Map<String, Object> values) {
		int length = type.length(rest);
		if (length > 0) {
			values.put(name, rest.substring(0, length));
		}
		return length;
	}
}
