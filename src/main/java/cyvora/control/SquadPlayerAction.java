/*
 * Declares four squad action constants; reordering them changes ordinal() and values() results.
 */
package cyvora.control;

public enum SquadPlayerAction {
    ADD,
    REMOVE,
    ASSIGN_GUARD_ONE,
    ASSIGN_GUARD_TWO
}
