package cyvora.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;

class SunnyCommandTest {
    @Test
    void versionNamesTheModAndProtocol() {
        String out = new Session().run("/sunny version");
        assertTrue(out.contains("[chat Sunny] Sunny's OP Panel v1.1.4 | network protocol 37"), out);
    }
}
