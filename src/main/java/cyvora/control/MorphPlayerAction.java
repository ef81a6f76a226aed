/*
 * Declares two action constants; declaration order fixes their ordinal() and values() order.
 */
package cyvora.control;

public enum MorphPlayerAction {
    MORPH_VERITY,
    RESTORE
}
