// Stand-in for Minecraft's resource: something that opens as a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public interface Resource {
    /** open */
    InputStream m_215507_() throws IOException;
}
