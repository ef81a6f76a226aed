// Stand-in for Forge's base event; cancelable events override isCancelable.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        if (!isCancelable()) throw new UnsupportedOperationException(getClass().getSimpleName() + " is not cancelable");
        this.canceled = canceled;
    }

    /** What a listener decided about an action the event guards. */
    public enum Result {
        DENY, DEFAULT
    }
}
