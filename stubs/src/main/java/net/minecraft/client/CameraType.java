// Stand-in for Minecraft's camera perspectives.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    /**
     * Minecraft also has THIRD_PERSON_BACK, which this stub lacks.
     */
    THIRD_PERSON_FRONT;

    /** isFirstPerson */
    public boolean m_90612_() { return this == FIRST_PERSON; }
}
