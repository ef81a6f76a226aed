/*
 * Lists the abilities that have cooldowns, each with a CooldownGroup, a display label and a
 * default length. forAscension maps each AscensionAbility to its ASCENDED counterpart.
 */
package cyvora.control;

public enum CooldownAbility
{
    MORPH_SMASH(CooldownGroup.MORPH, "Smash blocks", 20),
    MORPH_DARKNESS(CooldownGroup.MORPH, "Darkness", 200),
    MORPH_KICK(CooldownGroup.MORPH, "Kick target", 100),
    MORPH_GRAB(CooldownGroup.MORPH, "Grab or throw", 10),
    MORPH_POUNCE(CooldownGroup.MORPH, "Pounce", 60),
    MORPH_ROAR(CooldownGroup.MORPH, "Roar", 160),
    ASCENDED_GAZE(CooldownGroup.ASCENDED, "Void Gaze", 60),
    ASCENDED_TIME_STOP(CooldownGroup.ASCENDED, "Stop Time", 600),
    ASCENDED_REALITY_BREAK(CooldownGroup.ASCENDED, "Reality Break", 160),
    ASCENDED_DARKNESS(CooldownGroup.ASCENDED, "Mass Darkness", 300),
    ASCENDED_STORM(CooldownGroup.ASCENDED, "Verity Storm", 400),
    ASCENDED_TELEPORT(CooldownGroup.ASCENDED, "Teleport", 40),
    ASCENDED_ULTIMATE(CooldownGroup.ASCENDED, "Absolute Fusion", 1200);

    private final CooldownGroup group;
    private final String displayName;
    /**
     * Default cooldown length; the listed values range from 10 for MORPH_GRAB to 1200 for
     * ASCENDED_ULTIMATE.
     */
    private final int defaultTicks;

    CooldownAbility(CooldownGroup group, String displayName, int defaultTicks)
    {
        this.group = group;
        this.displayName = displayName;
        this.defaultTicks = defaultTicks;
    }

    public CooldownGroup group() { return this.group; }
    public String displayName() { return this.displayName; }
    public int defaultTicks() { return this.defaultTicks; }

    public static CooldownAbility forAscension(AscensionAbility ability)
    {
        // A switch expression with no default compiles only while every AscensionAbility constant
        // has a case, so adding a constant there requires a mapping here. A null ability throws
        // NullPointerException.
        return switch(ability)
        {
            case VOID_GAZE -> ASCENDED_GAZE;
            case TIME_STOP -> ASCENDED_TIME_STOP;
            case REALITY_BREAK -> ASCENDED_REALITY_BREAK;
            case MASS_DARKNESS -> ASCENDED_DARKNESS;
            case VERITY_STORM -> ASCENDED_STORM;
            case TELEPORT -> ASCENDED_TELEPORT;
            case ABSOLUTE_FUSION -> ASCENDED_ULTIMATE;
        };
    }
}
