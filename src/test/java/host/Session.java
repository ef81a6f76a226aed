package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Boots the host console's world, as a player's start does, and keeps what it prints. */
public final class Session {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Autoflush puts each print in the buffer before run reads it back.
     */
    public final HostConsole console = new HostConsole(new PrintStream(printed, true, StandardCharsets.UTF_8));

    /** Types each line into the console and returns what those lines printed. */
    public String run(String... lines) {
        // Clears the buffer so a call returns only the output of its own lines.
        printed.reset();
        for (String line : lines) console.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }
}
