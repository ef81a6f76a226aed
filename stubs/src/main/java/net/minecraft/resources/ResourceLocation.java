// Stand-in for Minecraft's namespaced id (namespace:path).
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        // No check is made here, while Minecraft's constructor throws for characters it refuses.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft",
                id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    /** tryParse: null for an id with characters Minecraft refuses. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        ResourceLocation location = new ResourceLocation(id);
        boolean valid = location.namespace.matches("[a-z0-9_.-]+") && location.path.matches("[a-z0-9/._-]+");
        return valid ? location : null;
    }

    /** getPath */
    public String m_135815_() { return path; }
    /** getNamespace */
    public String m_135827_() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Compares the full text, while Minecraft compares paths first and then namespaces.
     */
    @Override public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
