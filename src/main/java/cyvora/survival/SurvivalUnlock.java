/*
 * Fixed list of features a player can unlock. Each has a display name, a description, a level cost
 * and a bit equal to 1 << ordinal, so a set of unlocks fits in one int.
 */
package cyvora.survival;

public enum SurvivalUnlock {
    // Each unlock's bit is its position, saved in player data: add new unlocks at the end only.
    PANEL("OP Panel", "Opens the Sunny OP Panel and its quick wheel.", 5),
    BEHAVIOR("Behavior", "Verity's mode, follow, karma and recovery.", 5),
    APPEARANCE("Appearance", "Verity's face, particle color and glow.", 5),
    SQUAD("Squad", "Allies who can command Verity.", 10),
    MORPH("Morph", "Take Verity's monster form.", 20),
    UTILITIES("Utilities", "Safety, recovery and reset tools.", 10),
    BODYGUARDS("Bodyguards", "Summon and command Verity bodyguards.", 15),
    TACTICAL("Tactical", "Focus targets, priorities and rescue.", 15),
    DELIVERY("Delivery", "Box Verity and deliver her.", 10),
    ASCENSION("Ascension", "Fuse with Verity and use ascended powers.", 30),
    COOLDOWNS("Cooldowns", "Edit ability cooldowns.", 20),
    ITEMS("Items", "Spawn items for XP.", 25),
    PRESETS("Presets", "One click setups and custom presets.", 10),
    CINEMATICS("Director", "Horror scenes and story lines.", 15),
    MOODS("Moods", "Verity's mood and personality.", 5);

    /**
     * With 15 constants this is (1 << 15) - 1 = 32767, with bits 0 to 14 set. It stays correct up
     * to 31 constants; at 32, 1 << 32 wraps to 1 and the mask becomes 0.
     */
    public static final int ALL_MASK = (1 << values().length) - 1;

    private final String displayName;
    private final String description;
    private final int xpCost;

    SurvivalUnlock(String displayName, String description, int xpCost) {
        this.displayName = displayName;
        this.description = description;
        this.xpCost = xpCost;
    }

    public int bit() {
        return 1 << ordinal();
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public String itemDisplayName() {
        // For example, CINEMATICS gives "Sunny Director Card", built from displayName rather than
        // from the constant's name.
        return "Sunny " + displayName + " Card";
    }

    public int xpCost() {
        return xpCost;
    }
}
