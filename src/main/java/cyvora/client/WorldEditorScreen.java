/*
 * Shows the rows a server reports for one editor section and lets the user pick a row. The chosen
 * operation goes out as a WorldEditorPacket carrying that row, the name field and the seconds
 * field. Replies arrive through accept, which updates the open screen only when its section
 * matches; Markers state goes to PatrolMarkers instead. The screen asks for fresh state on every
 * init and every 20 ticks, and pages rows by the number of row buttons that fit its height.
 */
package cyvora.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import cyvora.network.WorldEditorPacket;

public final class WorldEditorScreen extends Screen {
    private final Screen parent;
    private final String section;
    private ListTag rows = new ListTag();
    private String info = "Loading...";
    /**
     * Absolute row index across all pages, or -1 for none; it is sent with every operation.
     */
    private int selected = -1;
    private int page;
    private int ticks;
    private EditBox name;
    private EditBox number;
    private final List<Button> rowButtons = new ArrayList<>();

    public WorldEditorScreen(Screen parent, String section) {
        super(Component.m_237113_(section + " editor"));
        this.parent = parent;
        this.section = section;
    }

    /**
     * Markers state is routed before the screen and null checks, so PatrolMarkers receives it even
     * when no editor is open.
     */
    public static void accept(String section, CompoundTag state) {
        if (section.equals("Markers")) {
            PatrolMarkers.accept(state);
            return;
        }
        if (!(Minecraft.m_91087_().f_91080_
                instanceof WorldEditorScreen screen
                && screen.section.equals(section)) || state == null) {
            return;
        }
        screen.rows = state.m_128437_("Rows", Tag.TAG_STRING);
        screen.info = state.m_128461_("Info");
        // Drops a selection that points past a shortened list.
        if (screen.selected >= screen.rows.size()) {
            screen.selected = -1;
        }
        // Clamps the page to the last one holding rows. For example, 25 rows with 10 buttons gives
        // (25 - 1) / 10 = 2, and an empty list gives page 0. The max(1, ...) keeps the division
        // valid before any buttons exist.
        int perPage = Math.max(1, screen.rowButtons.size());
        screen.page = Math.min(screen.page,
                Math.max(0, (screen.rows.size() - 1) / perPage));
    }

    @Override
    protected void m_7856_() {
        // Keeps typed text when the screen is initialised again, such as on a resize; a new screen
        // starts with an empty name and 3 seconds.
        String oldName = name == null ? "" : name.m_94155_();
        String oldNumber = number == null ? "3" : number.m_94155_();
        rowButtons.clear();
        // Rows fill the height left after 130 pixels of header and footer, 22 pixels each, with at
        // least one row; e.g. a height of 350 gives 220 / 22 = 10 rows.
        int visibleRows = Math.max(1, (this.f_96544_ - 130) / 22);
        int panelWidth = Math.min(650, this.f_96543_ - 20);
        int left = (this.f_96543_ - panelWidth) / 2;
        for (int index = 0; index < visibleRows; index++) {
            int row = index;
            // The click handler reads page at click time, so the stored selection is the absolute
            // index page * visibleRows + row.
            rowButtons.add(this.m_142416_(Button.m_253074_(
                    Component.m_237119_(), button -> selected = page * visibleRows + row)
                    .m_252987_(left, 42 + index * 22, panelWidth, 20)
                    .m_253136_()));
        }

        String[][] actions = switch (section) {
            case "Patrol" -> new String[][]{{"Up", "up"}, {"Down", "down"},
                    {"Remove", "remove"}, {"Markers", "visible"},
                    {"Set wait (s)", "wait"}};
            case "Timeline" -> new String[][]{{"Up", "up"}, {"Down", "down"},
                    {"Remove", "remove"}, {"Pause / Resume", "pause"},
                    {"Set remaining (s)", "delay"}, {"Save as name", "save"},
                    {"Replay name", "replay"}};
            case "Zones" -> new String[][]{{"Next scene", "scene"},
                    {"Arm / Disarm", "arm"}, {"Once / Repeat", "once"},
                    {"Cooldown (s)", "cooldown"}, {"Reset trigger", "reset"},
                    {"Remove", "remove"}};
            // Any section name not matched above gets the profile actions.
            default -> new String[][]{{"Save as name", "save"},
                    {"Load selected", "load"}, {"Rename selected", "rename"},
                    {"Remove", "remove"}};
        };
        int gap = 4;
        int columnWidth = (panelWidth - gap * 3) / 4;
        for (int i = 0; i < actions.length; i++) {
            // Four buttons per line, starting 82 pixels above the bottom; e.g. action 5 lands in
            // column 1 of the second line, 22 pixels lower.
            int column = i % 4;
            int lineY = this.f_96544_ - 82 + i / 4 * 22;
            String operation = actions[i][1];
            m_142416_(Button.m_253074_(Component.m_237113_(actions[i][0]),
                    b -> send(operation)).m_252987_(left + column *
                    (columnWidth + gap), lineY, columnWidth, 20).m_253136_());
        }

        name = new EditBox(this.f_96547_, left, this.f_96544_ - 34,
                Math.max(60, panelWidth / 2 - 4), 20,
                Component.m_237113_("Profile / sequence name"));
        name.m_94199_(24);
        name.m_94144_(oldName);
        name.m_257771_(Component.m_237113_("Profile / sequence name"));
        m_142416_(name);
        number = new EditBox(this.f_96547_, left + panelWidth / 2,
                this.f_96544_ - 34, 48, 20, Component.m_237113_("Seconds"));
        number.m_94199_(4);
        number.m_94144_(oldNumber);
        // Digits only, at most 4 characters, so the parse in send fails only on an empty field.
        number.m_94153_(value -> value.matches("[0-9]*"));
        m_142416_(number);
        m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> page = Math.max(0, page - 1)).m_252987_(left + panelWidth
                / 2 + 52, this.f_96544_ - 34, 20, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> page = Math.min(
                Math.max(0, (rows.size() - 1) / visibleRows),
                page + 1)).m_252987_(left + panelWidth / 2 + 74,
                this.f_96544_ - 34, 20, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"),
                b -> m_7379_()).m_252987_(left + panelWidth - 50,
                this.f_96544_ - 34, 50, 20).m_253136_());
        // Runs on every init, including resizes, so the rows are refreshed whenever the layout is
        // rebuilt.
        send("query");
    }

    private void send(String operation) {
        // An empty seconds field is sent as 0.
        int seconds = 0;
        try {
            seconds = Integer.parseInt(number.m_94155_());
        } catch (NumberFormatException ignored) {
        }
        ClientNetworkBridge.sendToServer(new WorldEditorPacket(section,
                operation, selected, name.m_94155_(), seconds));
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (++ticks % 20 == 0) {
            send("query");
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2,
                9, 0xFFFFD94A);
        graphics.m_280137_(this.f_96547_,
                this.f_96547_.m_92834_(info, this.f_96543_ - 20),
                this.f_96543_ / 2, 26, 0xFFDDCC88);
        // Maps button i to row page * buttons + i and hides buttons past the end. Shown labels are
        // clipped to the button width minus 18 and prefixed with > for the selected row, with the
        // full text in the tooltip.
        for (int i = 0; i < rowButtons.size(); i++) {
            int row = page * rowButtons.size() + i;
            Button button = rowButtons.get(i);
            button.f_93624_ = row < rows.size();
            if (button.f_93624_) {
                String text = rows.m_128778_(row);
                button.m_93666_(Component.m_237113_((selected == row ? "> " : "")
                        + this.f_96547_.m_92834_(text,
                        button.m_5711_() - 18)));
                button.m_257544_(Tooltip.m_257550_(Component.m_237113_(text)));
            }
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
