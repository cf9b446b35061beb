// Stand-in for brigadier's FloatArgumentType: any float.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class FloatArgumentType implements ArgumentType<Float> {
    public static FloatArgumentType floatArg() {
        return new FloatArgumentType();
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String text) throws CommandSyntaxException {
        try {
            // Accepts NaN and 1e3; brigadier reads only digits, dots and minus signs.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid float '" + text + "'");
        }
    }
}
