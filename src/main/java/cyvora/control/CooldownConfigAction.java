/*
 * Four cooldown edits: decrease, increase, or reset the MORPH or ASCENDED group.
 */
package cyvora.control;

public enum CooldownConfigAction
{
    DECREASE,
    INCREASE,
    RESET_MORPH,
    RESET_ASCENDED
}
