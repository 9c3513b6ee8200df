// Stand-in for Brigadier's dispatcher: keeps the registered commands and parses typed input through them.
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

	/** Runs the command that input names, without its slash; input that matches no node or stops early is an error. */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> values = new HashMap<>();
		List<ArgumentBuilder<S, ?>> nodes = roots;
		ArgumentBuilder<S, ?> node = null;
		int position = 0;
		while (node == null || position < input.length()) {
			// A node ends at a space or the end of input, so the next one starts after that space.
			position += node == null ? 0 : 1;
			String rest = input.substring(position);
			node = nodes.stream().filter(candidate -> candidate.match(rest, values) > 0).findFirst().orElse(null);
			if (node == null) {
				break;
			}
			position += node.match(rest, values);
			nodes = node.getArguments();
		}
		if (node == null || node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input.substring(0, position) + "<--[HERE]");
		}
		return node.getCommand().run(new CommandContext<>(source, values));
	}
}
