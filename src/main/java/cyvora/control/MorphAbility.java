/*
 * Lists ten ability constants; reordering them changes each constant's ordinal() and values()
 * position.
 */
package cyvora.control;

public enum MorphAbility {
    SWITCH_BODY,
    SMASH_BLOCKS,
    DARKNESS,
    KICK_TARGET,
    END_MONSTER_FORM,
    GRAB_OR_THROW,
    TOGGLE_HUNT,
    POUNCE,
    ROAR,
    TOGGLE_PREDATOR_VISION
}
