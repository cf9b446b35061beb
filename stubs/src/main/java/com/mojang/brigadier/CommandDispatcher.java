// Stand-in for brigadier's CommandDispatcher: holds the registered command trees, parses a line
// against them and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        CommandContext<S> context = parse(roots, input, 0, source, new HashMap<>(), failure);
        if (context == null) {
            throw new CommandSyntaxException(failure.message + " at position " + failure.cursor + ": "
                    + input.substring(0, failure.cursor) + "<--[HERE]");
        }
        return context.getCommand().run(context);
    }

    /**
     * Tries the nodes visible to the source, literals first and then in the order registered, and
     * returns the first parse that takes the whole line and ends on a node with a command.
     */
    private CommandContext<S> parse(List<ArgumentBuilder<S, ?>> nodes, String input, int cursor, S source,
                                    Map<String, Object> arguments, Failure failure) {
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(nodes);
        ordered.sort(Comparator.comparing(node -> !(node instanceof LiteralArgumentBuilder)));
        String rest = input.substring(cursor);
        for (ArgumentBuilder<S, ?> node : ordered) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            Map<String, Object> nodeArguments = new HashMap<>(arguments);
            int length;
            try {
                length = node.match(rest, nodeArguments);
            } catch (CommandSyntaxException e) {
                failure.note(cursor, e.getMessage(), true);
                continue;
            }
            if (length < 0) {
                continue;
            }
            int end = cursor + length;
            if (end == input.length()) {
                if (node.getCommand() != null) {
                    return new CommandContext<>(source, nodeArguments, node.getCommand());
                }
                failure.note(end, "Unknown or incomplete command", false);
            } else if (input.charAt(end) == ' ') {
                CommandContext<S> context = parse(node.getArguments(), input, end + 1, source, nodeArguments, failure);
                if (context != null) {
                    return context;
                }
            }
        }
        failure.note(cursor, "Unknown or incomplete command", false);
        return null;
    }

    /** The error that got furthest into the line; a parse error beats a plain unknown one there. */
    private static final class Failure {
        private int cursor = -1;
        private String message;
        private boolean specific;

        private void note(int at, String text, boolean isSpecific) {
            if (at > cursor || at == cursor && isSpecific && !specific) {
                cursor = at;
                message = text;
                specific = isSpecific;
            }
        }
    }
}
