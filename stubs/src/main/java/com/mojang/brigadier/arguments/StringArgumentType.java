// Stand-in for brigadier's StringArgumentType: one unquoted word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int length(String input) {
        return greedy ? input.length() : ArgumentType.super.length(input);
    }

    @Override
    public String parse(String text) throws CommandSyntaxException {
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a string");
        }
        // Brigadier stops a word at the first other character and then fails on the trailing text,
        // not with this message.
        if (!greedy && !text.chars().allMatch(c -> Character.isLetterOrDigit(c) && c < 128 || "_-.+".indexOf(c) >= 0)) {
            throw new CommandSyntaxException("Invalid characters in word '" + text + "'");
        }
        return text;
    }
}
