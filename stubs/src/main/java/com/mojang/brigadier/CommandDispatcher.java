// Stand-in for Brigadier's CommandDispatcher: registered command trees, and running a command line against them.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing here; Brigadier's register returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses the whole line (no leading slash), then runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Tries the children a source may use, literals first; fills arguments along the matching path. */
    private Command<S> parse(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(children);
        ordered.sort((a, b) -> Boolean.compare(!(a instanceof LiteralArgumentBuilder), !(b instanceof LiteralArgumentBuilder)));
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : ordered) {
            if (!child.getRequirement().test(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, childArguments)) continue;
                Command<S> command;
                if (!reader.canRead()) {
                    if (child.getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
                    command = child.getCommand();
                } else if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                } else {
                    reader.skip();
                    command = parse(child.getArguments(), reader, source, childArguments);
                }
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                // Here, a matched literal that fails deeper still lets argument siblings be tried;
                // Brigadier tries only that literal once its word matches.
                error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException(UNKNOWN);
    }
}
