/*
 * Holds three process-wide flags in static volatile fields, so a write on one thread is seen by
 * reads on others. They start as VANILLA mode, noLimits on and silentSpeech off.
 */
package cyvora.control;

/**
 * Server-side runtime state of the control panel.
 */
public final class ControlRuntime
{
    private static volatile ControlMode mode = ControlMode.VANILLA;
    private static volatile boolean noLimits = true;
    private static volatile boolean silentSpeech = false;

    private ControlRuntime() { }

    public static ControlMode mode() { return mode; }
    public static void setMode(ControlMode newMode) { mode = newMode; }
    public static boolean noLimits() { return noLimits; }
    public static void setNoLimits(boolean enabled) { noLimits = enabled; }
    public static boolean silentSpeech() { return silentSpeech; }
    public static void setSilentSpeech(boolean enabled) { silentSpeech = enabled; }
}
