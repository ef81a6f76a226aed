/*
 * Shows eight configurable quick-action buttons for either the normal or the morph layout, and
 * sends the chosen action to the server as a control or utility packet. The constructor builds a
 * fixed action list and maps each saved slot id onto an index in it. The widget builder draws
 * either the eight slots or a paged picker, depending on `choosing`. Each click mutates `slots`,
 * `choosing`, `pickerPage` or `editing` and then rebuilds the widgets. Saving writes the whole
 * properties file, so the other mode's layout is kept.
 */
package cyvora.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import cyvora.control.BodyguardSystem;
import cyvora.control.ControlMode;
import cyvora.control.VerityUtilityAction;
import cyvora.network.VerityControlPacket;
import cyvora.network.VerityUtilityPacket;

/** Independent normal and morph quick wheels with their own choices, order, and a paged two-column picker. */
public final class CustomQuickWheelScreen extends Screen {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("sunny-quick-wheel.properties");
    private final Screen parent;
    private final String mode;
    private final int controlTargetId;
    private final int verityTargetId;
    private record Action(String id, String label, VerityUtilityAction utility, int value, ControlMode control) {}
    private final Properties config = new Properties();
    private final List<Action> actions = new ArrayList<Action>();
    private final int[] slots = new int[8];
    private boolean editing;
    private int choosing = -1;
    private int pickerPage;
    private String status = "";

    /**
     * Rereads the file on every call, so a missing or malformed file counts as not enabled. The
     * `.enabled` flag is set only by saving a layout.
     */
    public static boolean prefersCustom(boolean morphed) {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(FILE)) { p.load(in); }
        catch (IOException | IllegalArgumentException ignored) { p.clear(); }
        // For example, `morph.enabled=true` makes this return true only when `morphed` is true.
        return Boolean.parseBoolean(p.getProperty((morphed ? "morph" : "normal") + ".enabled", "false"));
    }

    public CustomQuickWheelScreen(Screen parent, boolean morphed, int controlTargetId, int verityTargetId) {
        super(Component.m_237113_(morphed ? "Morph quick wheel" : "Normal quick wheel"));
        this.parent = parent;
        mode = morphed ? "morph" : "normal";
        this.controlTargetId = controlTargetId;
        this.verityTargetId = verityTargetId;
        // If loading fails, the config is cleared so every slot falls back to its default.
        try (InputStream in = Files.newInputStream(FILE)) { config.load(in); }
        catch (IOException | IllegalArgumentException ignored) { config.clear(); }
        add("recall", "Recall all", VerityUtilityAction.RECALL_EVERYTHING, 0);
        add("recover", "Recover morph", VerityUtilityAction.RECOVER_MORPH_BODIES, 0);
        add("stop", "Stop event", VerityUtilityAction.STOP_MONSTER_EVENT, 0);
        add("box", "Box Verity", VerityUtilityAction.BOX_VERITY, verityTargetId);
        add("deliver", "Deliver Verity", VerityUtilityAction.DELIVER_VERITY, verityTargetId);
        add("pack", "Pack yourself", VerityUtilityAction.PACK_MORPH_VERITY, 0);
        // Control actions carry a `ControlMode` and no utility; `panel` carries neither and is
        // handled separately in execute.
        actions.add(new Action("follow", "Follow / Stay", null, 0, ControlMode.TOGGLE_FOLLOW));
        actions.add(new Action("heal", "Heal guards", null, 0, ControlMode.BODYGUARD_HEAL));
        actions.add(new Action("guards", "Call guards", null, 0, ControlMode.BODYGUARD_SUMMON));
        actions.add(new Action("panel", "Open full panel", null, 0, null));
        // Face ids are positional (`face_0`, `face_1`, …), so a saved face slot follows whatever
        // variant sits at that index.
        for (int i = 0; i < BodyguardSystem.faceVariants().size(); i++)
            add("face_" + i, "Face: " + BodyguardSystem.faceVariants().get(i), VerityUtilityAction.SET_MORPH_FACE, i);
        // Slot s defaults to action index s, which needs at least eight actions; ten are added
        // before the faces. A saved id such as `normal.3=heal` moves slot 3 to index 7, and an
        // unknown id keeps the default.
        for (int s = 0; s < 8; s++) {
            slots[s] = s;
            String id = config.getProperty(mode + "." + s, actions.get(s).id);
            for (int i = 0; i < actions.size(); i++) if (actions.get(i).id.equals(id)) { slots[s] = i; break; }
        }
    }
    private void add(String id, String label, VerityUtilityAction utility, int value) {
        actions.add(new Action(id, label, utility, value, null));
    }

    @Override protected void m_7856_() {
        int w = Math.min(380, this.f_96543_ - 20), x = (this.f_96543_ - w) / 2, y = 42, bw = (w - 6) / 2;
        if (choosing >= 0) {
            // Two columns of 22-pixel rows fit between the top and the bottom buttons. For
            // example, a height of 240 gives (135/22)=6 rows, so 12 actions per page; never fewer
            // than 2.
            int count = Math.max(2, ((this.f_96544_ - 105) / 22) * 2);
            // Clamps the page after a resize shrinks `count`, so the first index on the page stays
            // inside the list.
            pickerPage = Math.min(pickerPage, (actions.size() - 1) / count);
            for (int i = 0; i < count && pickerPage * count + i < actions.size(); i++) {
                // Captured per button so each click assigns its own action index.
                int selected = pickerPage * count + i;
                Button b = Button.m_253074_(Component.m_237113_(actions.get(selected).label), ignored -> {
                    slots[choosing] = selected; choosing = -1; m_232761_();
                }).m_252987_(x + (i % 2) * (bw + 6), y + (i / 2) * 22, bw, 20).m_253136_();
                this.m_142416_(b);
            }
            button("Previous", x, this.f_96544_ - 54, bw, () -> { pickerPage = Math.max(0, pickerPage - 1); m_232761_(); });
            button("Next", x + bw + 6, this.f_96544_ - 54, bw, () -> { pickerPage = Math.min((actions.size() - 1) / count, pickerPage + 1); m_232761_(); });
        } else {
            for (int i = 0; i < 8; i++) {
                int slot = i; button((editing ? (i + 1) + ": " : "") + actions.get(slots[i]).label, x + (i % 2) * (bw + 6), y + (i / 2) * 24, bw, () -> {
                    // In edit mode a click opens the picker for that slot at page 0; otherwise it
                    // runs the action.
                    if (editing) { choosing = slot; pickerPage = 0; m_232761_(); } else execute(actions.get(slots[slot])); });
            }
            button(editing ? "Save layout" : "Customize", x, this.f_96544_ - 54, bw, () -> {
                if (editing) { try {
                    // All eight slots are written, not only changed ones, so the file fully
                    // describes this mode's layout.
                    for (int s = 0; s < 8; s++) config.setProperty(mode + "." + s, actions.get(slots[s]).id);
                    config.setProperty(mode + ".enabled", "true");
                    Files.createDirectories(FILE.getParent());
                    try (OutputStream out = Files.newOutputStream(FILE)) { config.store(out, "Sunny independent normal and morph layouts"); }
                    editing = false; status = "Layout saved";
                } catch (IOException e) { status = "Could not save layout"; } } else editing = true; m_232761_(); });
            button("Original wheel", x + bw + 6, this.f_96544_ - 54, bw, this::m_7379_);
        }
        button("Back", x, this.f_96544_ - 30, w, () -> { if (choosing >= 0) { choosing = -1; m_232761_(); } else m_7379_(); });
    }
    private void button(String text, int x, int y, int w, Runnable r) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(text), b -> r.run()).m_252987_(x, y, w, 20).m_253136_()); }

    private void execute(Action a) {
        if (a.id.equals("panel")) { f_96541_.m_91152_(new VerityControlScreen(controlTargetId)); return; }
        // Box and deliver need a targeted Verity; a negative id means none was found.
        if ((a.id.equals("box") || a.id.equals("deliver")) && verityTargetId < 0) { status = "Look at Verity first"; return; }
        if (a.control != null) ClientNetworkBridge.sendToServer(new VerityControlPacket(controlTargetId, a.control));
        else ClientNetworkBridge.sendToServer(new VerityUtilityPacket(a.utility, a.value));
        // Closes the screen after sending, so the wheel acts as a one-shot menu.
        this.f_96541_.m_91152_(null);
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFD94A);
        // The status text appears only outside the picker and edit mode, so "Layout saved" shows
        // after leaving edit mode.
        g.m_280137_(this.f_96547_, choosing >= 0 ? "Choose an action" : (editing ? "Choose a slot to change" : status), this.f_96543_ / 2, 27, 0xFFDDCC88);
        super.m_88315_(g, mx, my, dt);
    }
    @Override public void m_7379_() {
        // When opened from the original wheel, closing returns to it; otherwise the parent screen
        // is restored.
        if (parent instanceof QuickWheelScreen wheel) wheel.showOriginal(); else this.f_96541_.m_91152_(parent);
    }
    @Override public boolean m_7043_() { return false; }
}
