/*
 * The two groups that each CooldownAbility constant is assigned to.
 */
package cyvora.control;

public enum CooldownGroup
{
    MORPH,
    ASCENDED
}
