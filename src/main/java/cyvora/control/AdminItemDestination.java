/*
 * Lists three destinations for an item, each with the fixed label displayName() returns; for
 * example DROP_AT_PLAYER gives "Drop at player".
 */
package cyvora.control;

public enum AdminItemDestination {
    DROP_AT_VERITY("Drop at Verity"),
    DROP_AT_PLAYER("Drop at player"),
    GIVE_TO_PLAYER("Give to player");

    private final String displayName;

    AdminItemDestination(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
