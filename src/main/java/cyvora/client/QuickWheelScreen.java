/*
 * Builds a quick-action wheel for a control target id and a Verity target id, where a negative id
 * means no target. On init it may switch straight to CustomQuickWheelScreen unless showOriginal
 * asked for this one. Otherwise it builds either a grid of morph-face buttons, when the local
 * player's synced form is VERITY, or a fixed set of command buttons. Most buttons send a packet
 * through ClientNetworkBridge and then close the screen. render sizes its backdrop from the
 * morphWheel flag that init set.
 */
package cyvora.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import cyvora.control.BodyguardSystem;
import cyvora.control.ControlMode;
import cyvora.control.VerityUtilityAction;
import cyvora.network.VerityControlPacket;
import cyvora.network.VerityUtilityPacket;

public final class QuickWheelScreen extends Screen {
    private final int controlTargetId;
    private final int verityTargetId;
    /**
     * confirmingEmergency lives outside init, so the two-step emergency reset survives a rebuild.
     * originalRequested stops init from jumping to the custom wheel.
     */
    private boolean confirmingEmergency, morphWheel, originalRequested;
    /**
     * Sets the flag first, then hands this screen to m_91152_, so init runs again and skips the
     * redirect.
     */
    public void showOriginal() { originalRequested = true; this.f_96541_.m_91152_(this); }

    public QuickWheelScreen(int controlTargetId, int verityTargetId) {
        super(Component.m_237113_(PanelLanguage.translate("Sunny Quick Wheel")));
        this.controlTargetId = controlTargetId;
        this.verityTargetId = verityTargetId;
    }

    @Override
    protected void m_7856_() {
        // Worked out once per init and read again by render for the panel size and title.
        morphWheel = isVerityMorphWheel();
        // True for any synced form. morphWheel is true only for VERITY.
        boolean morphed = f_96541_.f_91074_ != null && ClientMorphState.get(f_96541_.f_91074_.m_20148_()) != null;
        // The return stops init from adding buttons to a screen that is being replaced.
        if (!originalRequested && CustomQuickWheelScreen.prefersCustom(morphed)) {
            f_96541_.m_91152_(new CustomQuickWheelScreen(this, morphed, controlTargetId, verityTargetId)); return; }
        // Added before the layout branch so both layouts get it. The lambda checks the morph state
        // again at click time rather than reusing morphed.
        addCommand("Custom wheel", this.f_96543_ / 2 - 66, this.f_96544_ - 24, 132, 20,
                () -> f_96541_.m_91152_(new CustomQuickWheelScreen(this, f_96541_.f_91074_ != null && ClientMorphState.get(f_96541_.f_91074_.m_20148_()) != null, controlTargetId, verityTargetId)), true);
        if (morphWheel) { initMorphWheel(); return; }
        // Two columns, 132 wide, 16 apart around the center, with rows 26 apart. With width 400,
        // centerX is 200, left is 60 and right is 208.
        int centerX = this.f_96543_ / 2, centerY = this.f_96544_ / 2, width = 132, height = 20, left = centerX - width - 8, right = centerX + 8, top = centerY - 58;
        // Disabled with no control target; sendControl checks this again.
        addCommand("Follow / Stay", left, top, width, height, () -> sendControl(ControlMode.TOGGLE_FOLLOW), controlTargetId >= 0);
        addCommand("Recall all", right, top, width, height, () -> sendUtility(VerityUtilityAction.RECALL_EVERYTHING, 0), true);
        addCommand("Box Verity", left, top + 26, width, height, () -> sendUtility(VerityUtilityAction.BOX_VERITY, verityTargetId), verityTargetId >= 0);
        addCommand("Deliver Verity", right, top + 26, width, height, () -> sendUtility(VerityUtilityAction.DELIVER_VERITY, verityTargetId), verityTargetId >= 0);
        addCommand("Recover morph", left, top + 52, width, height, () -> sendUtility(VerityUtilityAction.RECOVER_MORPH_BODIES, 0), true);
        addCommand("Stop event", right, top + 52, width, height, () -> sendUtility(VerityUtilityAction.STOP_MONSTER_EVENT, 0), true);
        // The first click only sets confirmingEmergency and calls m_232761_, so the rebuilt button
        // reads "Confirm emergency". The second click sends the reset.
        addCommand(confirmingEmergency ? "Confirm emergency" : "Emergency reset", left, top + 78, width, height, () -> {
            if (!confirmingEmergency) { confirmingEmergency = true; m_232761_(); return; }
            sendUtility(VerityUtilityAction.EMERGENCY_RESET, 0); }, true);
        addCommand("Open full panel", right, top + 78, width, height, this::openFullPanel, true);
    }

    private void initMorphWheel() {
        int centerX = this.f_96543_ / 2, centerY = this.f_96544_ / 2, columns = 4, buttonWidth = 96, height = 20, gap = 6;
        // Four columns of 96 with three gaps of 6 span 402, so startX is centerX - 201.
        int startX = centerX - (columns * buttonWidth + (columns - 1) * gap) / 2, top = centerY - 58;
        List<String> faces = BodyguardSystem.faceVariants();
        String currentFace = currentMorphFace();
        for (int index = 0; index < faces.size(); index++) {
            // The current face gets a "> " prefix. currentFace is "" when there is no state.
            String face = faces.get(index), label = face.equals(currentFace) ? "> " + face : face;
            // faceIndex is a per-iteration copy for the lambda and is the face's position in
            // faceVariants. Index 5 gives column 1, row 1: x = startX + 102, y = top + 26.
            int faceIndex = index, x = startX + (index % columns) * (buttonWidth + gap), y = top + (index / columns) * (height + gap);
            addCommand(label, x, y, buttonWidth, height,
                    () -> sendUtility(VerityUtilityAction.SET_MORPH_FACE, faceIndex), true);
        }
        // The bottom row sits below four rows of faces. commandWidth = (402 - 6) / 2 = 198, so the
        // two buttons plus a 6 gap span the same 402.
        int bottom = top + 4 * (height + gap) + 4, commandWidth = (columns * buttonWidth + (columns - 1) * gap - gap) / 2;
        addCommand("Pack yourself", startX, bottom, commandWidth, height, () -> sendUtility(VerityUtilityAction.PACK_MORPH_VERITY, 0), true);
        addCommand("Open full panel", startX + commandWidth + gap, bottom, commandWidth, height, this::openFullPanel, true);
    }

    private void addCommand(String label, int x, int y, int width, int height, Runnable action, boolean active) {
        Button button = Button.m_253074_(Component.m_237113_(PanelLanguage.translate(label)), ignored -> action.run())
                .m_252987_(x, y, width, height).m_253136_();
        // active is written into f_93623_ before the button is added.
        button.f_93623_ = active; this.m_142416_(button);
    }

    private void sendControl(ControlMode mode) {
        // Tells the player there is no target instead of sending a packet with a negative id.
        if (controlTargetId < 0) { message("No Verity target for that command.", ChatFormatting.YELLOW); return; }
        // m_7379_ closes the wheel after a single command.
        ClientNetworkBridge.sendToServer(new VerityControlPacket(controlTargetId, mode)); m_7379_();
    }


    private void sendUtility(VerityUtilityAction action, int value) {
        ClientNetworkBridge.sendToServer(new VerityUtilityPacket(action, value)); m_7379_(); }

    /**
     * Any negative control id becomes -1 for the full panel.
     */
    private void openFullPanel() { if (this.f_96541_ != null) this.f_96541_.m_91152_(new VerityControlScreen(controlTargetId >= 0 ? controlTargetId : -1)); }

    private void message(String text, ChatFormatting color) {
        // Does nothing when there is no client or no local player.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) this.f_96541_.f_91074_.m_5661_(Component.m_237113_(PanelLanguage.translate(text)).m_130940_(color), true);
    }

    private boolean isVerityMorphWheel() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return false;
        ClientMorphState.State state = ClientMorphState.get(this.f_96541_.f_91074_.m_20148_());
        // Only the VERITY form switches init to the face grid.
        return state != null && "VERITY".equals(state.form());
    }

    private String currentMorphFace() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return "";
        ClientMorphState.State state = ClientMorphState.get(this.f_96541_.f_91074_.m_20148_());
        return state == null ? "" : state.face();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Panel is 430x194 for the face grid and 308x156 otherwise, raised 10 above center.
        int centerX = this.f_96543_ / 2, centerY = this.f_96544_ / 2, width = morphWheel ? 430 : 308, height = morphWheel ? 194 : 156,
                left = centerX - width / 2, top = centerY - height / 2 - 10;
        graphics.m_280509_(left, top, left + width, top + height, 0xDD141007);
        graphics.m_280637_(left, top, width, height, 0xFFB9962A);
        graphics.m_280653_(this.f_96547_, morphWheel ? Component.m_237113_(PanelLanguage.translate("Verity Face Wheel")) : this.f_96539_, centerX, top + 10, 0xFFFFD94A);
        graphics.m_280653_(this.f_96547_, Component.m_237113_(PanelLanguage.translate(morphWheel ? "choose a face or pack yourself" : "fast fixes and chaos controls")),
                centerX, top + 24, 0xFFB8A86A);
        // Called after the panel is drawn so the buttons appear on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
