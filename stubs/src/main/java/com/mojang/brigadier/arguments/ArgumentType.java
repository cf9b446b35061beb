// Stand-in for brigadier's ArgumentType: reads one argument value from the command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The length of this argument's text at the start of input: one word unless a type reads more. */
    default int length(String input) {
        int space = input.indexOf(' ');
        return space < 0 ? input.length() : space;
    }

    T parse(String text) throws CommandSyntaxException;
}
