/*
 * Builds and draws a paged, tabbed control panel for one entity id, and turns button presses into
 * packets sent through ClientNetworkBridge. rebuildMenu is the only place widgets are created: it
 * clears them all and rebuilds the tab strip plus the controls for selectedTab, so any state
 * change that alters a label or an enabled flag must be followed by a call to it. m_86600_ checks
 * revision counters from the client-side unlock and cooldown stores and the item search box,
 * rebuilding when they move, and it asks the server for bodyguard status on the tabs that show it.
 * Drawing and mouse input share one layout space that is scaled down at large GUI scales, so the
 * render method and all four mouse handlers divide coordinates by the same factor. Tabs tied to a
 * SurvivalUnlock are disabled until ClientSurvivalUnlocks reports that unlock.
 */
package cyvora.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import cyvora.control.AdminItemDestination;
import cyvora.control.AdminItemXpCosts;
import cyvora.control.AscensionAbility;
import cyvora.control.BodyguardStatusSnapshot;
import cyvora.control.ControlMode;
import cyvora.control.CooldownAbility;
import cyvora.control.CooldownConfigAction;
import cyvora.control.CooldownGroup;
import cyvora.control.MorphPlayerAction;
import cyvora.control.SquadPlayerAction;
import cyvora.control.SunnyWorldAction;
import cyvora.control.VerityUtilityAction;
import cyvora.network.AdminItemSpawnPacket;
import cyvora.network.AscensionAbilityPacket;
import cyvora.network.AscensionStartPacket;
import cyvora.network.BodyguardRenamePacket;
import cyvora.network.BodyguardStatusRequestPacket;
import cyvora.network.CooldownConfigPacket;
import cyvora.network.CooldownSettingsRequestPacket;
import cyvora.network.MorphPlayerActionPacket;
import cyvora.network.PanelSettingsPacket;
import cyvora.network.SquadPlayerActionPacket;
import cyvora.network.StoryLinePacket;
import cyvora.network.SunnyWorldPacket;
import cyvora.network.SurvivalUnlockRequestPacket;
import cyvora.network.VerityControlPacket;
import cyvora.network.VerityUtilityPacket;
import cyvora.survival.SurvivalUnlock;

import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.network.ClientKarmaData;

/**
 * Holds the UI state that must survive rebuilds: the selected tab and page, which sub-picker is
 * open, remembered text-field contents and one armed two-click confirmation. Widgets are thrown
 * away on every rebuild, so anything typed into them is copied into these fields first by
 * rememberItemFields, rememberStoryFields or the copying in m_86600_.
 */
public final class VerityControlScreen extends Screen {
    /**
     * Panel size in layout units, before panelUiScale is applied. layoutWidth and layoutHeight
     * never go below these plus 12, so the centered panel always has at least 6 units of margin on
     * each side of its own layout space.
     */
    private static final int PANEL_WIDTH = 430, PANEL_HEIGHT = 272;
    private static final int TAB_BAR_HEIGHT = 24;
    private static final int TABS_PER_PAGE = 4;
    /**
     * Tab ids 0 to 9 are used as bare numbers throughout the class, and these named ids continue
     * from 10. isTabAllowed and unlockForTab switch on ids, so a new tab needs an entry there as
     * well as matching entries in TAB_IDS and TAB_LABELS.
     */
    private static final int TAB_ABOUT = 10;
    private static final int TAB_LANGUAGES = 11;
    private static final int TAB_SETTINGS = 12;
    private static final int TAB_ITEMS = 13;
    private static final int TAB_PRESETS = 14;
    private static final int TAB_CINEMATICS = 15;
    private static final int TAB_MOODS = 16;
    private static final int TAB_PATROL = 17;
    private static final int TAB_ZONES = 18;
    private static final int TAB_TIMELINE = 19;
    private static final int TAB_COMPANIONS = 20;
    private static final int TAB_ACCESS = 21;
    private static final int TAB_HISTORY = 22;
    private static final String MOD_VERSION = "1.1.4";
    /**
     * Tab ids in strip order. Position n pairs with TAB_LABELS[n], so both arrays must keep the
     * same length and order. The order is not numeric: id 8 sits at position 4 with the label
     * Ascension, and id 4 sits at position 11 with the label Utilities. With 23 entries and four
     * tabs per page, maxTabPageStart comes to 19.
     */
    private static final int[] TAB_IDS = {0, 1, 2, 3, 8, 5, 6, TAB_ITEMS, TAB_PRESETS, TAB_CINEMATICS, TAB_MOODS,
        4, 7, 9, TAB_SETTINGS, TAB_LANGUAGES, TAB_ABOUT, TAB_PATROL, TAB_ZONES, TAB_TIMELINE, TAB_COMPANIONS, TAB_ACCESS, TAB_HISTORY};
    /**
     * These labels go through tr when each PolishedButton is built, so they serve as lookup keys
     * for PanelLanguage rather than as final text.
     */
    private static final String[] TAB_LABELS = {"Behavior", "Appearance", "Squad", "Morph", "Ascension", "Bodyguards", "Tactical", "Items", "Presets", "Director", "Moods",
        "Utilities", "Delivery", "Cooldowns", "Settings", "Languages", "About", "Patrol", "Zones", "Timeline", "Companions", "Permissions", "Event log"};
    private static final int COLOR_PANEL = -233039347, COLOR_CARD = -15330298, COLOR_BORDER = -10728675, COLOR_TEXT = -1578000;
    private static final int COLOR_MUTED = -3622269, COLOR_ACCENT = -2709726, COLOR_GOOD = -8399974, COLOR_WARN = -11429;

    /**
     * Network id of the entity the panel acts on. It is sent with control, spawn, ascension and
     * delivery packets and is looked up in the client world when faces are drawn. A negative value
     * is treated as no selected entity by renderBehavior and renderAscensionPlayerPicker.
     */
    private final int entityId;
    /**
     * Holds a tab id from TAB_IDS, not a position in that array; tabIndexOf converts between the
     * two.
     */
    private int selectedTab;
    /**
     * tabPageStart is the TAB_IDS position of the first visible tab and need not be a multiple of
     * four. statusRequestCooldown counts m_86600_ calls until the next
     * BodyguardStatusRequestPacket, and setting it to 0 or 1 makes the next call send one.
     */
    private int tabPageStart, statusRequestCooldown;
    /**
     * Set only while the Appearance tab is being built and cleared at the start of every rebuild,
     * so they are non-null only while that tab's widgets exist.
     */
    private EditBox guardOneName, guardTwoName;
    /**
     * Non-null while the squad player picker is open. The value chooses which players the picker
     * lists and is the action sent with the chosen player's UUID.
     */
    private SquadPlayerAction squadSelectionAction;
    private int squadPickerPage;
    private boolean morphSelectingPlayer;
    private int morphPickerPage;
    /**
     * UUID picked in the morph picker. While it is null the morph action buttons stay disabled;
     * morphSelectedName is shown on the Morph card and starts as None.
     */
    private UUID morphSelectedPlayer;
    private String morphSelectedName = "None";
    /**
     * Live edit boxes of the item tab. They are recreated on each rebuild from itemQueryValue and
     * itemCountValue, and are null whenever another tab or the item target picker is showing.
     */
    private EditBox itemQueryBox, itemCountBox;
    private boolean itemSelectingPlayer;
    private int itemPickerPage, itemSearchPage;
    /**
     * Counts m_86600_ calls after the search text last changed. The result list is rebuilt only
     * when it reaches zero, so typing does not rebuild the whole menu on every keystroke.
     */
    private int itemSearchRefreshCooldown;
    /**
     * Null means the local player; adminItemButton substitutes that player's UUID at press time,
     * and itemTargetName then keeps its default You.
     */
    private UUID itemTargetPlayer;
    private String itemTargetName = "You";
    /**
     * Copies of the item boxes that survive rebuildMenu; the boxes are refilled from these values
     * each time they are recreated, and the search list is always built from itemQueryValue.
     */
    private String itemQueryValue = "minecraft:netherite_block", itemCountValue = "64";
    /**
     * Set just before a rebuild so the new search box takes focus with the cursor at the end of
     * the text, letting typing continue across the rebuild.
     */
    private boolean refocusItemSearch;
    private boolean ascensionSelectingPlayer;
    /**
     * selectedKarma stays within 0 to 20 and is the integer every utilityButton sends, including
     * the Apply button that sends SET_KARMA.
     */
    private int ascensionPickerPage, selectedKarma;
    private boolean storyEditorOpen;
    private EditBox storyDayBox, storyMessageBox;
    /**
     * Defaults shown the first time the story editor opens; after that they hold the last text
     * copied from the boxes.
     */
    private String storyDayValue = "2", storyMessageValue = "Something is coming in 3 days";
    /**
     * At most one confirmed action is armed at a time. Any utility, slot or delivery button, a tab
     * change and a page jump through selectFirstAllowedTabOnPage all clear it.
     */
    private VerityUtilityAction pendingUtilityConfirmation;
    /**
     * Selects which CooldownGroup the cooldown tab lists: false shows MORPH and true shows
     * ASCENDED.
     */
    private boolean cooldownAscendedPage;
    /**
     * Last revision numbers seen from ClientCooldownSettings and ClientSurvivalUnlocks. A mismatch
     * found in m_86600_ means new data arrived and triggers a rebuild.
     */
    private int cooldownSettingsRevision, unlockRevision;

    public VerityControlScreen(int entityId) {
        super(Component.m_237113_("Sunny panel"));
        this.entityId = entityId;
        // Clamps the client's karma value into the slider's range, so a stored 25 starts the
        // slider at 20 and a negative value starts it at 0.
        selectedKarma = Math.max(0, Math.min(20, ClientKarmaData.getPlayerKarma()));
        // Loads the tint setting from a properties file resolved under f_91069_; a read failure is
        // only logged, and the panel still opens with whatever VerityTint holds.
        try {
            VerityTint.init(Minecraft.m_91087_().f_91069_.toPath().resolve("config/sunny-op-panel-client.properties"));
        } catch (IOException exception) {
            System.err.println("[Sunny] Could not load Verity tint: " + exception);
        }
    }

    /**
     * Every label and status line passes through PanelLanguage.translate; ui wraps the translated
     * text in a component for the draw calls that need one.
     */
    private String tr(String text) { return PanelLanguage.translate(text); }
    private Component ui(String text) { return Component.m_237113_(tr(text)); }

    // Shrinks the panel above GUI scale 2 so it still fits on screen.
    private double panelUiScale() {
        // Falls back to no scaling while f_96541_ or its window is not yet available.
        if (f_96541_ == null || f_96541_.m_91268_() == null) return 1.0;
        double guiScale = f_96541_.m_91268_().m_85449_();
        if (guiScale <= 2.0) return 1.0;
        // Keeps the on-screen size equal to that at GUI scale 2: at scale 4 the factor is 2.0 / 4
        // = 0.5, and at scale 3 it is about 0.667. The 0.35 floor takes over above roughly 5.7, so
        // at scale 8 the factor is 0.35 rather than 0.25.
        return Math.max(0.35, 2.0 / guiScale);
    }
    /**
     * Width of the scaled layout space: f_96543_ divided by the scale and rounded up, never below
     * the panel width plus 12. For a value of 480 at scale 0.5 this gives 960, so the centered
     * panel starts at (960 - 430) / 2 = 265.
     */
    private int layoutWidth(double scale) { return Math.max(PANEL_WIDTH + 12, (int) Math.ceil(f_96543_ / scale)); }
    private int layoutHeight(double scale) { return Math.max(PANEL_HEIGHT + 12, (int) Math.ceil(f_96544_ / scale)); }
    /**
     * Maps a raw mouse coordinate into layout space, where rebuildMenu placed the widgets, so hit
     * tests line up with what is drawn.
     */
    private double layoutMouse(double coordinate) { return coordinate / panelUiScale(); }

    /**
     * Sends the current visual settings and an unlock request, then records the unlock revision
     * before building, so m_86600_ does not rebuild straight away for data the first build already
     * used.
     */
    @Override protected void m_7856_() {
        syncPanelSettings();
        requestSurvivalUnlocks();
        unlockRevision = ClientSurvivalUnlocks.revision();
        rebuildMenu();
    }

    /**
     * Clears every widget and recreates the tab strip and the selected tab's controls from the
     * screen fields. Callers change state first and then call this; labels, enabled flags and
     * captured lambdas are fixed when each widget is built, so they stay stale until the next
     * call.
     */
    private void rebuildMenu() {
        // Tab 0 is skipped because isTabAllowed always passes it; any other tab that has lost its
        // unlock hands over to the first allowed tab in strip order.
        if (selectedTab != 0 && !isTabAllowed(selectedTab)) {
            selectFirstAllowedTab();
        }
        m_169413_();
        // The box fields are cleared so m_86600_ and the remember helpers never read boxes from a
        // tab that is no longer built; only the branch that creates a box sets its field again.
        guardOneName = null;
        guardTwoName = null;
        itemQueryBox = null;
        itemCountBox = null;
        storyDayBox = null;
        storyMessageBox = null;
        double scale = panelUiScale();
        // The panel origin is centered in layout space, not in raw screen units; the render method
        // computes the same origin with the same formulas, and both must change together.
        int panelX = (layoutWidth(scale) - PANEL_WIDTH) / 2, panelY = (layoutHeight(scale) - PANEL_HEIGHT) / 2;
        buildTabStrip(panelX, panelY);
        // Tab content is placed relative to the bottom of the 24-unit tab bar.
        panelY += TAB_BAR_HEIGHT;
        // Tab ids 17 to 20 (Patrol, Zones, Timeline and Companions) share an Open editor button
        // that opens WorldEditorScreen with this screen as its parent and a section name; the
        // Companions tab maps to the Profiles section. Each of these tabs then adds its own
        // buttons in the chain below.
        if (selectedTab >= TAB_PATROL && selectedTab <= TAB_COMPANIONS) {
            String section = selectedTab == TAB_PATROL ? "Patrol" : selectedTab == TAB_ZONES ? "Zones"
                    : selectedTab == TAB_TIMELINE ? "Timeline" : "Profiles";
            m_142416_(polishedButton("Open editor", panelX + 290, panelY + 25, 115, 22,
                    () -> f_96541_.m_91152_(new WorldEditorScreen(this, section))));
        }
        if (selectedTab == 0) {
            // Without the Behavior unlock only the tab strip is built; renderBehavior draws the
            // locked card in place of the controls.
            if (!hasTabAccess(0)) return;
            int buttonX = panelX + 20, buttonY = panelY + 58, buttonWidth = 190;
            // actionButton sends the mode and then calls m_7379_, whereas settingButton sends and
            // keeps the panel open with a status refresh on the next call.
            m_142416_(actionButton("Start monster event", buttonX, buttonY, buttonWidth, ControlMode.MONSTER));
            m_142416_(actionButton("Become hostile", buttonX, buttonY + 36, buttonWidth, ControlMode.HOSTILE));
            m_142416_(actionButton("Use original behavior", buttonX, buttonY + 72, buttonWidth, ControlMode.NEUTRAL));
            m_142416_(actionButton("Stay friendly", buttonX, buttonY + 108, buttonWidth, ControlMode.FRIENDLY));
            m_142416_(actionButton("Follow or stay", buttonX, buttonY + 144, buttonWidth, ControlMode.TOGGLE_FOLLOW));
            // The slider writes selectedKarma as it moves; nothing is sent until Apply, which
            // sends SET_KARMA carrying that value.
            m_142416_(new KarmaSlider(panelX + 235, panelY + 194, 112, selectedKarma));
            m_142416_(utilityButton("Apply", panelX + 353, panelY + 194, 57, VerityUtilityAction.SET_KARMA, false));
            m_142416_(settingButton("No limits", panelX + 235, panelY + 220, 85, ControlMode.TOGGLE_NO_LIMITS));
            m_142416_(utilityButton("Recover", panelX + 325, panelY + 220, 85, VerityUtilityAction.RECOVER_VERITY, true));
        } else if (selectedTab == 1) {
            int leftX = panelX + 20, rightX = panelX + 119, buttonY = panelY + 54, smallWidth = 60;
            m_142416_(settingButton("Previous", leftX, buttonY, smallWidth, ControlMode.APPEARANCE_PREVIOUS_FACE));
            m_142416_(settingButton("Next", leftX + 65, buttonY, smallWidth, ControlMode.APPEARANCE_NEXT_FACE));
            // The tint is kept on this client only. Cycling rebuilds so the card shows the new
            // tint; if saving fails the error is logged and no rebuild happens.
            m_142416_(polishedButton("Tint", leftX + 130, buttonY, 61, 24, () -> {
                try { 
                    VerityTint.cycle(); 
                    rebuildMenu(); 
                }
                catch (IOException exception) { System.err.println("[Sunny] Could not save Verity tint: " + exception); }
            }));
            m_142416_(settingButton("Use face on companion", leftX, buttonY + 28, 191, ControlMode.APPEARANCE_APPLY_HEAD_FACE));
            // The name boxes are prefilled from the latest status snapshot, so any rebuild while
            // this tab is shown replaces unsaved text in them with the snapshot's names.
            BodyguardStatusSnapshot status = ClientBodyguardStatus.current();
            guardOneName = new EditBox(f_96547_, leftX, buttonY + 56, 128, 24, Component.m_237113_("First guard name"));
            // Each guard name is capped at 24 characters.
            guardOneName.m_94199_(24); guardOneName.m_94144_(status.guardNameOne());
            m_142416_(guardOneName);
            // Slots 0 and 1 tell BodyguardRenamePacket which guard to rename; the button reads the
            // box text when pressed, not when built.
            m_142416_(renameButton("Save", leftX + 134, buttonY + 56, 57, 0, guardOneName));
            guardTwoName = new EditBox(f_96547_, leftX, buttonY + 84, 128, 24, Component.m_237113_("Second guard name"));
            guardTwoName.m_94199_(24); guardTwoName.m_94144_(status.guardNameTwo());
            m_142416_(guardTwoName);
            m_142416_(renameButton("Save", leftX + 134, buttonY + 84, 57, 1, guardTwoName));
            m_142416_(settingButton("Particle color", leftX, buttonY + 112, 191, ControlMode.APPEARANCE_CYCLE_PARTICLE_COLOR));
            m_142416_(settingButton("Bodyguard glow", leftX, buttonY + 140, 191, ControlMode.APPEARANCE_TOGGLE_GLOW));
            m_142416_(settingButton("Reset appearance", leftX, buttonY + 168, 191, ControlMode.APPEARANCE_RESTORE));
        } else if (selectedTab == 2) {
            // While a squad action is armed, the whole tab becomes the player picker instead of
            // the action buttons.
            if (squadSelectionAction != null) buildSquadPlayerPicker(panelX, panelY);
            else {
                int leftX = panelX + 20, rightX = panelX + 119, buttonY = panelY + 58, smallWidth = 92;
                // These buttons only arm an action and open the picker; the chosen player and the
                // action are sent together from buildSquadPlayerPicker.
                m_142416_(squadPickerButton("Add player", leftX, buttonY, smallWidth, SquadPlayerAction.ADD));
                m_142416_(squadPickerButton("Remove player", rightX, buttonY, smallWidth, SquadPlayerAction.REMOVE));
                m_142416_(settingButton("Protect the squad", leftX, buttonY + 34, 191, ControlMode.SQUAD_TOGGLE_PROTECT_ALLIES));
                m_142416_(squadPickerButton("Assign guard 1", leftX, buttonY + 68, smallWidth, SquadPlayerAction.ASSIGN_GUARD_ONE));
                m_142416_(squadPickerButton("Assign guard 2", rightX, buttonY + 68, smallWidth, SquadPlayerAction.ASSIGN_GUARD_TWO));
                m_142416_(settingButton("Let allies give orders", leftX, buttonY + 102, 191, ControlMode.SQUAD_TOGGLE_ALLY_COMMANDS));
                m_142416_(settingButton("Clear the squad", leftX, buttonY + 136, 191, ControlMode.SQUAD_CLEAR));
            }
        } else if (selectedTab == 3) {
            if (morphSelectingPlayer) buildMorphPlayerPicker(panelX, panelY);
            else {
                int buttonX = panelX + 20, buttonY = panelY + 62, buttonWidth = 191;
                // Opens the morph picker at its first page; the choice is kept in
                // morphSelectedPlayer after the picker closes.
                m_142416_(polishedButton("Choose a player", buttonX, buttonY, buttonWidth, 24, () -> {
                    morphSelectingPlayer = true; morphPickerPage = 0; rebuildMenu();
                }));
                // Both morph buttons stay disabled until a player has been picked; see
                // morphActionButton.
                m_142416_(morphActionButton("Become Verity", buttonX, buttonY + 40, buttonWidth, MorphPlayerAction.MORPH_VERITY));
                m_142416_(morphActionButton("Return to player", buttonX, buttonY + 80, buttonWidth, MorphPlayerAction.RESTORE));
            }
        } else if (selectedTab == 4) {
            int buttonX = panelX + 20, buttonY = panelY + 50, buttonWidth = 191;
            // Buttons built by confirmedUtilityButton need a second click before anything is sent,
            // and they call m_7379_ after sending.
            m_142416_(confirmedUtilityButton("Emergency reset", "Click again to reset", buttonX, buttonY, buttonWidth, VerityUtilityAction.EMERGENCY_RESET));
            m_142416_(utilityButton("Recover morph bodies", buttonX, buttonY + 30, buttonWidth, VerityUtilityAction.RECOVER_MORPH_BODIES, true));
            m_142416_(utilityButton("Bring everything back", buttonX, buttonY + 60, buttonWidth, VerityUtilityAction.RECALL_EVERYTHING, false));
            m_142416_(utilityButton("Stop the monster event", buttonX, buttonY + 90, buttonWidth, VerityUtilityAction.STOP_MONSTER_EVENT, true));
            m_142416_(confirmedUtilityButton("Reset every setting", "Click again to reset all", buttonX, buttonY + 120, buttonWidth, VerityUtilityAction.RESTORE_ALL_DEFAULTS));
            m_142416_(utilityButton("Create a debug report", buttonX, buttonY + 150, buttonWidth, VerityUtilityAction.DEBUG_REPORT, false));
        } else if (selectedTab == 5) {
            int leftX = panelX + 20, rightX = panelX + 119, buttonY = panelY + 58, smallWidth = 92;
            m_142416_(actionButton("Call guards", leftX, buttonY, smallWidth, ControlMode.BODYGUARD_SUMMON));
            m_142416_(actionButton("Dismiss", rightX, buttonY, smallWidth, ControlMode.BODYGUARD_DISMISS));
            m_142416_(settingButton("Follow or hold", leftX, buttonY + 34, smallWidth, ControlMode.BODYGUARD_TOGGLE_HOLD));
            m_142416_(settingButton("Bring here", rightX, buttonY + 34, smallWidth, ControlMode.BODYGUARD_RECALL));
            m_142416_(settingButton("Change mode", leftX, buttonY + 68, smallWidth, ControlMode.BODYGUARD_CYCLE_MODE));
            m_142416_(settingButton("Formation", rightX, buttonY + 68, smallWidth, ControlMode.BODYGUARD_CYCLE_FORMATION));
            m_142416_(settingButton("Attack range", leftX, buttonY + 102, smallWidth, ControlMode.BODYGUARD_CYCLE_RANGE));
            m_142416_(settingButton("Guard count", rightX, buttonY + 102, smallWidth, ControlMode.BODYGUARD_CYCLE_COUNT));
            m_142416_(settingButton("Heal guards", leftX, buttonY + 136, smallWidth, ControlMode.BODYGUARD_HEAL));
            m_142416_(settingButton("Super mode", rightX, buttonY + 136, smallWidth, ControlMode.BODYGUARD_TOGGLE_SUPER));
        } else if (selectedTab == 6) {
            int buttonX = panelX + 20, buttonY = panelY + 58, buttonWidth = 191;
            m_142416_(settingButton("Attack my target", buttonX, buttonY, buttonWidth, ControlMode.TACTICS_FOCUS_TARGET));
            m_142416_(settingButton("Stand down for 5 seconds", buttonX, buttonY + 29, buttonWidth, ControlMode.TACTICS_STOP_ATTACK));
            m_142416_(settingButton("Change target priority", buttonX, buttonY + 58, buttonWidth, ControlMode.TACTICS_CYCLE_PRIORITY));
            m_142416_(settingButton("Guard this area", buttonX, buttonY + 87, buttonWidth, ControlMode.TACTICS_TOGGLE_PROTECT_AREA));
            m_142416_(settingButton("Rescue me", buttonX, buttonY + 116, buttonWidth, ControlMode.TACTICS_TOGGLE_RESCUE));
            m_142416_(settingButton("Super attack effects", buttonX, buttonY + 145, buttonWidth, ControlMode.TACTICS_TOGGLE_SUPER_EFFECTS));
        } else if (selectedTab == TAB_ITEMS) {
            if (itemSelectingPlayer) buildItemTargetPicker(panelX, panelY); else buildItemButtons(panelX, panelY);
        } else if (selectedTab == TAB_PRESETS) {
            int leftX = panelX + 20, rightX = panelX + 119, buttonY = panelY + 58, smallWidth = 92;
            m_142416_(utilityButton("Safe testing", leftX, buttonY, smallWidth, VerityUtilityAction.PRESET_SAFE_TESTING, false));
            m_142416_(utilityButton("Friend troll", rightX, buttonY, smallWidth, VerityUtilityAction.PRESET_FRIEND_TROLL, false));
            m_142416_(confirmedUtilityButton("Full chaos", "Click again for chaos", leftX, buttonY + 34, smallWidth, VerityUtilityAction.PRESET_FULL_CHAOS));
            m_142416_(utilityButton("Horror scene", rightX, buttonY + 34, smallWidth, VerityUtilityAction.PRESET_CINEMATIC_HORROR, false));
            m_142416_(utilityButton("Guard army", leftX, buttonY + 68, smallWidth, VerityUtilityAction.PRESET_BODYGUARD_ARMY, false));
            m_142416_(utilityButton("Creator mode", rightX, buttonY + 68, smallWidth, VerityUtilityAction.PRESET_CREATOR_MODE, false));
            m_142416_(utilityButton("Survival balanced", leftX, buttonY + 102, 191, VerityUtilityAction.PRESET_SURVIVAL_BALANCED, false));
            m_142416_(confirmedUtilityButton("Back to normal", "Click again to normalize", leftX, buttonY + 136, 191, VerityUtilityAction.PRESET_RESET_NORMAL));
            // Each of the three slots has a Load and a Save button; the slot number 1 to 3 travels
            // in the packet's integer field where utilityButton would send karma.
            int slotLoadX = panelX + 245, slotSaveX = panelX + 327, slotY = panelY + 156, slotWidth = 75;
            m_142416_(slotUtilityButton("Load 1", slotLoadX, slotY, slotWidth, VerityUtilityAction.PRESET_LOAD_SLOT, 1));
            m_142416_(slotUtilityButton("Save 1", slotSaveX, slotY, slotWidth, VerityUtilityAction.PRESET_SAVE_SLOT, 1));
            m_142416_(slotUtilityButton("Load 2", slotLoadX, slotY + 25, slotWidth, VerityUtilityAction.PRESET_LOAD_SLOT, 2));
            m_142416_(slotUtilityButton("Save 2", slotSaveX, slotY + 25, slotWidth, VerityUtilityAction.PRESET_SAVE_SLOT, 2));
            m_142416_(slotUtilityButton("Load 3", slotLoadX, slotY + 50, slotWidth, VerityUtilityAction.PRESET_LOAD_SLOT, 3));
            m_142416_(slotUtilityButton("Save 3", slotSaveX, slotY + 50, slotWidth, VerityUtilityAction.PRESET_SAVE_SLOT, 3));
        } else if (selectedTab == TAB_CINEMATICS) {
            // The story editor replaces the whole tab and returns early, so no scene buttons exist
            // while it is open.
            if (storyEditorOpen) { buildStoryEditor(panelX, panelY); return; }
            int leftX = panelX + 20, rightX = panelX + 119, buttonY = panelY + 50, smallWidth = 92;
            m_142416_(utilityButton("3 day event", leftX, buttonY, smallWidth, VerityUtilityAction.CINEMATIC_COUNTDOWN_THREE, false));
            m_142416_(utilityButton("1 day event", rightX, buttonY, smallWidth, VerityUtilityAction.CINEMATIC_COUNTDOWN_ONE, false));
            m_142416_(confirmedUtilityButton("Summon demon", "Click again to summon", leftX, buttonY + 29, smallWidth, VerityUtilityAction.CINEMATIC_SUMMON_DEMON));
            m_142416_(utilityButton("Midnight storm", rightX, buttonY + 29, smallWidth, VerityUtilityAction.CINEMATIC_MIDNIGHT_STORM, false));
            m_142416_(utilityButton("Blackout", leftX, buttonY + 58, smallWidth, VerityUtilityAction.CINEMATIC_BLACKOUT, false));
            m_142416_(utilityButton("Thunder", rightX, buttonY + 58, smallWidth, VerityUtilityAction.CINEMATIC_THUNDER, false));
            m_142416_(utilityButton("Whisper", leftX, buttonY + 87, smallWidth, VerityUtilityAction.CINEMATIC_WHISPER, false));
            m_142416_(utilityButton("Door knock", rightX, buttonY + 87, smallWidth, VerityUtilityAction.CINEMATIC_KNOCK, false));
            m_142416_(utilityButton("Watched scene", leftX, buttonY + 116, smallWidth, VerityUtilityAction.CINEMATIC_WATCHED, false));
            m_142416_(utilityButton("Particle ring", rightX, buttonY + 116, smallWidth, VerityUtilityAction.CINEMATIC_PARTICLE_RING, false));
            m_142416_(utilityButton("Look at me", leftX, buttonY + 145, smallWidth, VerityUtilityAction.CINEMATIC_LOOK_AT_ME, false));
            m_142416_(utilityButton("Freeze Verity", rightX, buttonY + 145, smallWidth, VerityUtilityAction.CINEMATIC_TOGGLE_FREEZE, false));
            m_142416_(confirmedUtilityButton("Clear scene", "Click again to clear", leftX, buttonY + 174, 191, VerityUtilityAction.CINEMATIC_CLEAR_SCENE));
            int sceneLeftX = panelX + 245, sceneRightX = panelX + 327, sceneY = panelY + 150, sceneWidth = 75;
            m_142416_(utilityButton("Door horror", sceneLeftX, sceneY, sceneWidth, VerityUtilityAction.CINEMATIC_SCENE_DOOR_HORROR, false));
            m_142416_(utilityButton("House", sceneRightX, sceneY, sceneWidth, VerityUtilityAction.CINEMATIC_SCENE_HOUSE_INTRUDER, false));
            m_142416_(utilityButton("Forest", sceneLeftX, sceneY + 25, sceneWidth, VerityUtilityAction.CINEMATIC_SCENE_FOREST_STALKER, false));
            m_142416_(confirmedUtilityButton("Final day", "Confirm final", sceneRightX, sceneY + 25, sceneWidth, VerityUtilityAction.CINEMATIC_SCENE_FINAL_DAY));
            m_142416_(utilityButton("Fake peaceful", sceneLeftX, sceneY + 50, 157, VerityUtilityAction.CINEMATIC_SCENE_FAKE_PEACEFUL, false));
            // Opens the story editor in place; it is left through its Back button or by selecting
            // any tab.
            m_142416_(polishedButton("Story lines", sceneLeftX, sceneY + 75, 157, 20, () -> { storyEditorOpen = true; rebuildMenu(); }));
        } else if (selectedTab == TAB_MOODS) {
            int leftX = panelX + 20, rightX = panelX + 119, buttonY = panelY + 58, smallWidth = 92;
            m_142416_(utilityButton("Normal", leftX, buttonY, smallWidth, VerityUtilityAction.MOOD_NORMAL, false));
            m_142416_(utilityButton("Friendly", rightX, buttonY, smallWidth, VerityUtilityAction.MOOD_FRIENDLY, false));
            m_142416_(utilityButton("Creepy", leftX, buttonY + 34, smallWidth, VerityUtilityAction.MOOD_CREEPY, false));
            m_142416_(utilityButton("Angry", rightX, buttonY + 34, smallWidth, VerityUtilityAction.MOOD_ANGRY, false));
            m_142416_(utilityButton("Silent", leftX, buttonY + 68, smallWidth, VerityUtilityAction.MOOD_SILENT, false));
            m_142416_(utilityButton("Observer", rightX, buttonY + 68, smallWidth, VerityUtilityAction.MOOD_OBSERVER, false));
        } else if (selectedTab == TAB_PATROL) {
            // World buttons are all 191 wide and 24 high and send only their SunnyWorldAction,
            // with no entity id or karma.
            int x = panelX + 20, y = panelY + 58;
            m_142416_(worldButton("Add point here", x, y, SunnyWorldAction.PATROL_ADD_POINT));
            m_142416_(worldButton("Start or stop patrol", x, y + 32, SunnyWorldAction.PATROL_TOGGLE));
            m_142416_(worldButton("Clear patrol route", x, y + 64, SunnyWorldAction.PATROL_CLEAR));
        } else if (selectedTab == TAB_ZONES) {
            int x = panelX + 20, y = panelY + 58;
            m_142416_(worldButton("Mark first corner", x, y, SunnyWorldAction.ZONE_MARK_CORNER));
            m_142416_(worldButton("Create safe zone", x, y + 32, SunnyWorldAction.ZONE_CREATE_SAFE));
            m_142416_(worldButton("Create cinematic zone", x, y + 64, SunnyWorldAction.ZONE_CREATE_CINEMATIC));
            m_142416_(worldButton("Clear my zones", x, y + 96, SunnyWorldAction.ZONE_CLEAR));
        } else if (selectedTab == TAB_TIMELINE) {
            int x = panelX + 20, y = panelY + 58, right = panelX + 235;
            m_142416_(worldButton("Add countdown", x, y, SunnyWorldAction.TIMELINE_ADD_COUNTDOWN));
            m_142416_(worldButton("Add storm", right, y, SunnyWorldAction.TIMELINE_ADD_STORM));
            m_142416_(worldButton("Add knock", x, y + 32, SunnyWorldAction.TIMELINE_ADD_KNOCK));
            m_142416_(worldButton("Add demon", right, y + 32, SunnyWorldAction.TIMELINE_ADD_DEMON));
            m_142416_(worldButton("Clear my timeline", x, y + 64, SunnyWorldAction.TIMELINE_CLEAR));
        } else if (selectedTab == TAB_COMPANIONS) {
            int x = panelX + 20, y = panelY + 58;
            m_142416_(worldButton("Save companion profile", x, y, SunnyWorldAction.COMPANION_SAVE));
            m_142416_(worldButton("Load companion profile", x, y + 32, SunnyWorldAction.COMPANION_LOAD));
            m_142416_(worldButton("Save player backup", x, y + 64, SunnyWorldAction.BACKUP_SAVE));
            m_142416_(worldButton("Restore player backup", x, y + 96, SunnyWorldAction.BACKUP_RESTORE));
        } else if (selectedTab == TAB_ACCESS) {
            int x = panelX + 20, y = panelY + 58, right = panelX + 235;
            m_142416_(worldButton("Survival access", x, y, SunnyWorldAction.ACCESS_TOGGLE_SURVIVAL));
            m_142416_(worldButton("Cinematics access", right, y, SunnyWorldAction.ACCESS_TOGGLE_CINEMATICS));
            m_142416_(worldButton("Morph access", x, y + 32, SunnyWorldAction.ACCESS_TOGGLE_MORPH));
            m_142416_(worldButton("Items access", right, y + 32, SunnyWorldAction.ACCESS_TOGGLE_ITEMS));
        } else if (selectedTab == TAB_HISTORY) {
            int x = panelX + 20, y = panelY + 58;
            m_142416_(worldButton("Show recent event log", x, y, SunnyWorldAction.HISTORY_SHOW));
        } else if (selectedTab == 7) {
            int buttonX = panelX + 20, buttonY = panelY + 78, buttonWidth = 191;
            m_142416_(deliveryButton("Pack Verity", buttonX, buttonY, buttonWidth, VerityUtilityAction.BOX_VERITY, false));
            m_142416_(deliveryButton("Deliver to the nearest door", buttonX, buttonY + 46, buttonWidth, VerityUtilityAction.DELIVER_VERITY, true));
        } else if (selectedTab == 8) {
            // The ascension picker replaces the tab and returns early, so the power buttons are
            // not built while it is open.
            if (ascensionSelectingPlayer) {
                buildAscensionPlayerPicker(panelX, panelY);
                return;
            }
            int buttonX = panelX + 20, buttonY = panelY + 42, buttonWidth = 191;
            m_142416_(polishedButton("Start / remove ascension", buttonX, buttonY, buttonWidth, 24, () -> {
                ascensionSelectingPlayer = true; ascensionPickerPage = 0; rebuildMenu();
            }));
            // Each power button is enabled only while the local player's ascension state is fused;
            // see ascensionPowerButton.
            m_142416_(ascensionPowerButton("Void Gaze", buttonX, buttonY + 26, buttonWidth, AscensionAbility.VOID_GAZE));
            m_142416_(ascensionPowerButton("Stop Time", buttonX, buttonY + 52, buttonWidth, AscensionAbility.TIME_STOP));
            m_142416_(ascensionPowerButton("Reality Break", buttonX, buttonY + 78, buttonWidth, AscensionAbility.REALITY_BREAK));
            m_142416_(ascensionPowerButton("Mass Darkness", buttonX, buttonY + 104, buttonWidth, AscensionAbility.MASS_DARKNESS));
            m_142416_(ascensionPowerButton("Verity Storm", buttonX, buttonY + 130, buttonWidth, AscensionAbility.VERITY_STORM));
            m_142416_(ascensionPowerButton("Teleport", buttonX, buttonY + 156, buttonWidth, AscensionAbility.TELEPORT));
            m_142416_(ascensionPowerButton("ABSOLUTE FUSION", buttonX, buttonY + 182, buttonWidth, AscensionAbility.ABSOLUTE_FUSION));
        } else if (selectedTab == 9) buildCooldownEditor(panelX, panelY);
        else if (selectedTab == TAB_SETTINGS) buildSettingsButtons(panelX, panelY);
        else if (selectedTab == TAB_LANGUAGES) buildLanguageButtons(panelX, panelY);
    }

    /**
     * On each call the superclass runs first, then five checks: unlock changes, bodyguard status
     * polling, cooldown changes, item search debouncing and copying the story fields.
     */
    @Override public void m_86600_() {
        super.m_86600_();
        // A new unlock revision means fresh unlock data; the current tab is checked again and the
        // menu rebuilt so enabled flags and locked cards update.
        if (unlockRevision != ClientSurvivalUnlocks.revision()) {
            unlockRevision = ClientSurvivalUnlocks.revision();
            if (selectedTab != 0 && !isTabAllowed(selectedTab)) selectFirstAllowedTab();
            rebuildMenu();
        }
        // Only the Appearance, Squad, Bodyguards and Tactical tabs poll. The counter is
        // decremented before the test, so after a request sets it to 20 the next one goes out on
        // the twentieth following call, and a value of 1 fires on the next call.
        if ((selectedTab == 1 || selectedTab == 2 || selectedTab == 5 || selectedTab == 6) && --statusRequestCooldown <= 0) {
            ClientNetworkBridge.sendToServer(new BodyguardStatusRequestPacket(entityId));
            statusRequestCooldown = 20;
        }
        // Rebuilds the cooldown tab when its settings change, which covers the reply to the
        // CooldownSettingsRequestPacket sent on tab selection.
        if (selectedTab == 9 && cooldownSettingsRevision != ClientCooldownSettings.revision()) {
            cooldownSettingsRevision = ClientCooldownSettings.revision();
            rebuildMenu();
        }
        // Compares the box text with itemQueryValue, the text the current result list was built
        // from, to debounce searching.
        if (selectedTab == TAB_ITEMS && !itemSelectingPlayer && itemQueryBox != null) {
            String liveQuery = itemQueryBox.m_94155_();
            if (!liveQuery.equals(itemQueryValue)) {
                // Saves the count before any rebuild that follows recreates its box.
                if (itemCountBox != null) itemCountValue = itemCountBox.m_94155_();
                itemQueryValue = liveQuery;
                itemSearchPage = 0;
                // Every edit restarts the wait at 6; after six calls with no further change the
                // list is rebuilt. Typing a character every few calls therefore keeps putting the
                // rebuild off.
                itemSearchRefreshCooldown = 6;
            } else if (itemSearchRefreshCooldown > 0 && --itemSearchRefreshCooldown == 0) {
                // Records whether the box had focus so the rebuilt box gets it back.
                refocusItemSearch = itemQueryBox.m_93696_();
                rebuildMenu();
            }
            // The count box is copied on every call, so the stored count is never more than one
            // call behind the box.
            if (itemCountBox != null) itemCountValue = itemCountBox.m_94155_();
        }
        // Copies the story boxes on every call so a rebuild or tab change keeps what was typed.
        if (selectedTab == TAB_CINEMATICS && storyEditorOpen) rememberStoryFields();
    }

    /**
     * Selecting a tab closes every sub-picker, the story editor and any armed confirmation, so a
     * tab always opens on its main view. Tabs 1 and 2 set the status countdown to 0 so fresh
     * bodyguard data is requested on the next call.
     */
    private PolishedButton tabButton(String label, int tab, int x, int y, int buttonWidth) {
        return new PolishedButton(label, x, y, buttonWidth, 24, tab, false, () -> {
            selectedTab = tab;
            squadSelectionAction = null;
            morphSelectingPlayer = false;
            itemSelectingPlayer = false;
            ascensionSelectingPlayer = false;
            storyEditorOpen = false;
            pendingUtilityConfirmation = null;
            if (tab == 1 || tab == 2) statusRequestCooldown = 0;
            // The revision is recorded before the request goes out, so the reply changes the
            // revision and m_86600_ rebuilds the tab with the server's values.
            if (tab == 9) {
                cooldownSettingsRevision = ClientCooldownSettings.revision();
                ClientNetworkBridge.sendToServer(new CooldownSettingsRequestPacket());
            }
            rebuildMenu();
        });
    }

    /**
     * Lays out a previous arrow, up to four tab buttons and a next arrow. With arrows 24 wide and
     * gaps of 2, the tab area is 430 - 48 - 4 = 378 wide; each tab gets 378 / 4 = 94, and the last
     * slot takes the remainder, 378 - 3 * 94 = 96.
     */
    private void buildTabStrip(int panelX, int panelY) {
        // Adjusts tabPageStart first so the selected tab is one of the four shown.
        ensureSelectedTabVisible();
        int arrowWidth = 24, gap = 2;
        int tabAreaX = panelX + arrowWidth + gap;
        int tabAreaWidth = PANEL_WIDTH - arrowWidth * 2 - gap * 2;
        int tabWidth = tabAreaWidth / TABS_PER_PAGE;
        PolishedButton previous = polishedButton("<", panelX, panelY, arrowWidth, TAB_BAR_HEIGHT, () -> {
            // Steps back four positions, never below 0, until a page has an allowed tab (which is
            // then selected) or the first page is reached.
            do tabPageStart = Math.max(0, tabPageStart - TABS_PER_PAGE);
            while (!selectFirstAllowedTabOnPage() && tabPageStart > 0);
            rebuildMenu();
        });
        // The previous arrow is disabled on the first page.
        previous.f_93623_ = tabPageStart > 0;
        m_142416_(previous);
        for (int slot = 0; slot < TABS_PER_PAGE; slot++) {
            int tabIndex = tabPageStart + slot;
            // Stops at the end of TAB_IDS; with the start clamped to maxTabPageStart a full page
            // of four still fits.
            if (tabIndex >= TAB_IDS.length) break;
            int x = tabAreaX + slot * tabWidth;
            int widthForSlot = slot == TABS_PER_PAGE - 1 ? tabAreaWidth - tabWidth * slot : tabWidth;
            PolishedButton button = tabButton(TAB_LABELS[tabIndex], TAB_IDS[tabIndex], x, panelY, widthForSlot);
            // Locked tabs stay visible but disabled; renderLockedTabTooltip explains them when
            // hovered.
            button.f_93623_ = isTabAllowed(TAB_IDS[tabIndex]);
            m_142416_(button);
        }
        PolishedButton next = polishedButton(">", panelX + PANEL_WIDTH - arrowWidth, panelY, arrowWidth, TAB_BAR_HEIGHT, () -> {
            // Steps forward four positions but never past 19, so from 16 the next page starts at
            // 19 and shares one tab with the page before; the loop ends on a page with an allowed
            // tab or on the last page.
            do tabPageStart = Math.min(maxTabPageStart(), tabPageStart + TABS_PER_PAGE);
            while (!selectFirstAllowedTabOnPage() && tabPageStart < maxTabPageStart());
            rebuildMenu();
        });
        // The next arrow is disabled once the last possible page start is reached.
        next.f_93623_ = tabPageStart < maxTabPageStart();
        m_142416_(next);
    }

    /**
     * Falls back to tab 0 when selectedTab is not in TAB_IDS, clamps tabPageStart to 0 through 19,
     * then shifts the page just enough to include the selected position. Example: tab 21 is at
     * position 21, so with tabPageStart 0 the page moves to min(19, 21 - 4 + 1) = 18.
     */
    private void ensureSelectedTabVisible() {
        int selectedIndex = tabIndexOf(selectedTab);
        if (selectedIndex < 0) { selectedTab = 0; selectedIndex = 0; }
        tabPageStart = Math.max(0, Math.min(tabPageStart, maxTabPageStart()));
        if (selectedIndex < tabPageStart) tabPageStart = selectedIndex;
        else if (selectedIndex >= tabPageStart + TABS_PER_PAGE) tabPageStart = Math.min(
                maxTabPageStart(), selectedIndex - TABS_PER_PAGE + 1);
    }

    /**
     * Highest allowed page start: 23 - 4 = 19 here, or 0 when there are four tabs or fewer.
     */
    private int maxTabPageStart() { return Math.max(0, TAB_IDS.length - TABS_PER_PAGE); }

    /**
     * Linear search for a tab id's position in strip order; -1 when the id is not listed.
     */
    private int tabIndexOf(int tab) {
        for (int index = 0; index < TAB_IDS.length; index++) if (TAB_IDS[index] == tab) return index;
        return -1;
    }

    /**
     * Ids 12, 11 and 10 are TAB_SETTINGS, TAB_LANGUAGES and TAB_ABOUT; these and tab 0 are always
     * allowed, and every other id depends on hasTabAccess.
     */
    private boolean isTabAllowed(int tab) {
        return tab == 0 || tab == 12 || tab == 11 || tab == 10 || hasTabAccess(tab);
    }

    /**
     * Tabs with no unlock, such as Patrol through Event log, are always accessible.
     */
    private boolean hasTabAccess(int tab) {
        SurvivalUnlock unlock = unlockForTab(tab);
        return unlock == null || ClientSurvivalUnlocks.has(unlock);
    }

    /**
     * Maps each gated tab id to its SurvivalUnlock; the default null covers ids 10 to 12 and 17 to
     * 22.
     */
    private SurvivalUnlock unlockForTab(int tab) {
        return switch (tab) {
            case 0 -> SurvivalUnlock.BEHAVIOR;
            case 1 -> SurvivalUnlock.APPEARANCE;
            case 2 -> SurvivalUnlock.SQUAD;
            case 3 -> SurvivalUnlock.MORPH;
            case 4 -> SurvivalUnlock.UTILITIES;
            case 5 -> SurvivalUnlock.BODYGUARDS;
            case 6 -> SurvivalUnlock.TACTICAL;
            case 7 -> SurvivalUnlock.DELIVERY;
            case 8 -> SurvivalUnlock.ASCENSION;
            case 9 -> SurvivalUnlock.COOLDOWNS;
            case TAB_ITEMS -> SurvivalUnlock.ITEMS;
            case TAB_PRESETS -> SurvivalUnlock.PRESETS;
            case TAB_CINEMATICS -> SurvivalUnlock.CINEMATICS;
            case TAB_MOODS -> SurvivalUnlock.MOODS;
            default -> null;
        };
    }

    /**
     * Picks the first allowed tab in strip order and aligns the page start down to a multiple of
     * four containing it, so position 5 gives start 4. Tab 0 sits first in TAB_IDS and
     * isTabAllowed always passes it, so the loop settles on tab 0 at page start 0.
     */
    private void selectFirstAllowedTab() {
        for (int tab : TAB_IDS) {
            if (isTabAllowed(tab)) {
                selectedTab = tab;
                int index = Math.max(0, tabIndexOf(tab));
                tabPageStart = (index / TABS_PER_PAGE) * TABS_PER_PAGE;
                return;
            }
        }
        selectedTab = 0;
    }

    /**
     * Selects the first allowed tab among the visible positions and resets the same sub-view state
     * that tabButton resets; returns false when all of them are locked so the arrow handlers keep
     * paging.
     */
    private boolean selectFirstAllowedTabOnPage() {
        for (int index = tabPageStart; index < Math.min(TAB_IDS.length, tabPageStart + TABS_PER_PAGE); index++) {
            if (isTabAllowed(TAB_IDS[index])) {
                selectedTab = TAB_IDS[index];
                squadSelectionAction = null;
                morphSelectingPlayer = false;
                itemSelectingPlayer = false;
                ascensionSelectingPlayer = false;
                storyEditorOpen = false;
                pendingUtilityConfirmation = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the search box, up to five result rows per page, paging buttons, the count box, the
     * target chooser and three spawn buttons. Results are computed from itemQueryValue at build
     * time, so the list only changes when a rebuild runs.
     */
    private void buildItemButtons(int panelX, int panelY) {
        int leftX = panelX + 20, rightX = panelX + 235, searchY = panelY + 45, buttonWidth = 191;
        itemQueryBox = new EditBox(f_96547_, leftX, searchY, 139, 22, Component.m_237113_("Search item"));
        // The search text is capped at 128 characters.
        itemQueryBox.m_94199_(128);
        itemQueryBox.m_94144_(itemQueryValue);
        m_142416_(itemQueryBox);
        // Clear empties the stored query and refocuses the box; a blank query matches every item,
        // so the rebuilt list shows the whole registry.
        m_142416_(itemActionButton("Clear", leftX + 145, searchY, 46, 22, () -> {
            itemQueryValue = ""; itemSearchPage = 0; refocusItemSearch = true; rebuildMenu();
        }));
        // Focus and cursor placement are applied once per request, and the flag is cleared so
        // later rebuilds leave focus alone.
        if (refocusItemSearch) {
            itemQueryBox.m_93692_(true);
            itemQueryBox.m_94196_(itemQueryValue.length());
            refocusItemSearch = false;
        }
        List<ResourceLocation> matches = matchingItemIds();
        int resultsPerPage = 5;
        // Ceiling division with at least one page: 12 matches give (12 + 4) / 5 = 3 pages and 0
        // matches give 1. The stored page is then clamped, so a shrinking list cannot leave it
        // past the last page.
        int pageCount = Math.max(1, (matches.size() + resultsPerPage - 1) / resultsPerPage);
        itemSearchPage = Math.max(0, Math.min(itemSearchPage, pageCount - 1));
        // On page 2 of 12 matches the slice runs from position 10 to 11 (start 10, end min(12,
        // 15)).
        int start = itemSearchPage * resultsPerPage, end = Math.min(matches.size(), start + resultsPerPage);
        for (int index = start; index < end; index++) {
            ResourceLocation itemId = matches.get(index); int localIndex = index - start;
            // Clicking a result puts its full id in the query, which selectedItemId then resolves
            // exactly.
            m_142416_(itemResultButton(itemId, leftX, searchY + 29 + localIndex * 25, buttonWidth, 22, () -> {
                itemQueryValue = itemId.toString();
                itemSearchPage = 0;
                refocusItemSearch = true;
                rebuildMenu();
            }));
        }
        int navY = panelY + 194;
        // Paging buttons appear only with more than one page, and both wrap: Prev from page 0 of 3
        // goes to floorMod(-1, 3) = 2, and Next from page 2 goes to 3 % 3 = 0.
        if (pageCount > 1) {
            m_142416_(itemActionButton("< Prev", leftX, navY, 92, 22, () -> {
                itemSearchPage = Math.floorMod(itemSearchPage - 1, pageCount);
                // The box text is saved before the rebuild recreates the boxes.
                rememberItemFields();
                rebuildMenu();
            }));
            m_142416_(itemActionButton("Next >", leftX + 99, navY, 92, 22, () -> {
                itemSearchPage = (itemSearchPage + 1) % pageCount;
                rememberItemFields();
                rebuildMenu();
            }));
        }
        itemCountBox = new EditBox(f_96547_, rightX + 12, panelY + 145, 48, 18, Component.m_237113_("Count"));
        // The count box accepts at most 4 characters; parseItemCount still clamps whatever it
        // holds.
        itemCountBox.m_94199_(4);
        itemCountBox.m_94144_(itemCountValue);
        m_142416_(itemCountBox);
        // Shows the current target's name; opening the picker saves both boxes first.
        m_142416_(itemActionButton("Target " + itemTargetName, rightX + 67, panelY + 144, 96, 20, () -> {
            rememberItemFields();
            itemSelectingPlayer = true;
            itemPickerPage = 0;
            rebuildMenu();
        }));
        // The three spawn buttons differ only in the AdminItemDestination they send.
        m_142416_(adminItemButton("Drop at Verity", rightX + 12, panelY + 169, 151, AdminItemDestination.DROP_AT_VERITY));
        m_142416_(adminItemButton("Drop at player", rightX + 12, panelY + 191, 151, AdminItemDestination.DROP_AT_PLAYER));
        m_142416_(adminItemButton("Give to player", rightX + 12, panelY + 213, 151, AdminItemDestination.GIVE_TO_PLAYER));
    }

    /**
     * Builds the day and message boxes and six buttons. Add, Test, Clear this day and Back copy
     * the boxes into the stored values first; List saved and Clear all do not, so List saved uses
     * the stored day, which m_86600_ keeps up to date.
     */
    private void buildStoryEditor(int panelX, int panelY) {
        int leftX = panelX + 24, rightX = panelX + 235;
        storyDayBox = new EditBox(f_96547_, leftX, panelY + 65, 70, 22, Component.m_237113_("Day"));
        // The day box takes up to 7 characters and the message box up to 220.
        storyDayBox.m_94199_(7);
        storyDayBox.m_94144_(storyDayValue);
        m_142416_(storyDayBox);
        storyMessageBox = new EditBox(f_96547_, leftX, panelY + 107, 366, 22, Component.m_237113_("Message"));
        storyMessageBox.m_94199_(220);
        storyMessageBox.m_94144_(storyMessageValue);
        m_142416_(storyMessageBox);
        m_142416_(storyButton("Add line", leftX, panelY + 143, 176, 22, () -> {
            rememberStoryFields(); ClientNetworkBridge.sendToServer(new StoryLinePacket(StoryLinePacket.Action.ADD,
                    parseStoryDay(), storyMessageValue));
        }));
        m_142416_(storyButton("Test now", rightX, panelY + 143, 155, 22, () -> {
            rememberStoryFields(); ClientNetworkBridge.sendToServer(new StoryLinePacket(StoryLinePacket.Action.TEST,
                    parseStoryDay(), storyMessageValue));
        }));
        m_142416_(storyButton("List saved", leftX, panelY + 171, 176, 22, () -> ClientNetworkBridge.sendToServer(
                new StoryLinePacket(StoryLinePacket.Action.LIST, parseStoryDay(), "")) ));
        m_142416_(storyButton("Clear this day", rightX, panelY + 171, 155, 22, () -> {
            rememberStoryFields();
            ClientNetworkBridge.sendToServer(new StoryLinePacket(StoryLinePacket.Action.CLEAR_DAY, parseStoryDay(), ""));
        }));
        // Clear all sends a fixed day of 1 and empty text.
        m_142416_(storyButton("Clear all", leftX, panelY + 199, 176, 22, () -> ClientNetworkBridge.sendToServer(
                new StoryLinePacket(StoryLinePacket.Action.CLEAR_ALL, 1, ""))));
        m_142416_(storyButton("Back", rightX, panelY + 199, 155, 22, () -> {
            rememberStoryFields(); storyEditorOpen = false; rebuildMenu();
        }));
    }

    /**
     * Sends the resolved item id, the clamped count, the target UUID and the destination. The
     * target falls back to the local player's UUID, and nothing is sent when neither exists. When
     * no registry item resolves, the raw query text is sent as the id.
     */
    private ItemActionButton adminItemButton(String label, int x, int y, int buttonWidth,
            AdminItemDestination destination) {
        return itemActionButton(label, x, y, buttonWidth, 20, () -> {
            rememberItemFields();
            UUID target = itemTargetPlayer;
            if (target == null && f_96541_ != null && f_96541_.f_91074_ != null) target = f_96541_.f_91074_.m_20148_();
            if (target == null) return;
            ResourceLocation selectedId = selectedItemId();
            ClientNetworkBridge.sendToServer(new AdminItemSpawnPacket(entityId,
                    selectedId == null ? itemQueryValue : selectedId.toString(), parseItemCount(), target, destination));
        });
    }

    /**
     * Shared factory for item-tab buttons using the accent color; storyButton builds the same
     * widget.
     */
    private ItemActionButton itemActionButton(String label, int x, int y, int buttonWidth, int buttonHeight,
            Runnable onPress) {
        return new ItemActionButton(label, x, y, buttonWidth, buttonHeight, COLOR_ACCENT, onPress);
    }

    private ItemResultButton itemResultButton(ResourceLocation itemId, int x, int y, int buttonWidth,
            int buttonHeight, Runnable onPress) {
        return new ItemResultButton(itemId, x, y, buttonWidth, buttonHeight, onPress);
    }

    /**
     * Copies any live box text into the stored fields; a box that is not built leaves its stored
     * value as it was.
     */
    private void rememberItemFields() {
        if (itemQueryBox != null) itemQueryValue = itemQueryBox.m_94155_();
        if (itemCountBox != null) itemCountValue = itemCountBox.m_94155_();
    }

    private void rememberStoryFields() {
        if (storyDayBox != null) storyDayValue = storyDayBox.m_94155_();
        if (storyMessageBox != null) storyMessageValue = storyMessageBox.m_94155_();
    }

    /**
     * Parses the trimmed stored day and clamps it to 1 through 1,000,000, so "0" gives 1 and
     * "5000000" gives 1,000,000. Text that is not a number resets the stored value to "2" and
     * returns 2, and the box shows 2 after the next rebuild.
     */
    private int parseStoryDay() {
        try { return Math.max(1, Math.min(1_000_000, Integer.parseInt(storyDayValue.trim()))); }
        catch (NumberFormatException ignored) { storyDayValue = "2"; return 2; }
    }

    private ItemActionButton storyButton(String label, int x, int y, int buttonWidth, int buttonHeight,
            Runnable onPress) {
        return new ItemActionButton(label, x, y, buttonWidth, buttonHeight, COLOR_ACCENT, onPress);
    }

    /**
     * Clamps the count to 1 through 2304, so "0" sends 1 and "9999" sends 2304. Unparsable text
     * resets the stored value to "64" and returns 64.
     */
    private int parseItemCount() {
        try { return Math.max(1, Math.min(2304, Integer.parseInt(itemCountValue.trim()))); }
        catch (NumberFormatException ignored) { itemCountValue = "64"; return 64; }
    }

    /**
     * Same clamping as parseItemCount, but bad text is left as typed, because this is called while
     * drawing.
     */
    private int previewItemCount() {
        try { return Math.max(1, Math.min(2304, Integer.parseInt(itemCountValue.trim()))); }
        catch (NumberFormatException ignored) { return 64; }
    }

    /**
     * Scans every registered item key and keeps those whose normalized haystack contains the
     * normalized query as a substring. The haystack joins the full id, namespace, path and display
     * name, so a query can match any of them. A blank query matches all items, and results are
     * sorted by id text, so the first match is the alphabetically smallest id.
     */
    private List<ResourceLocation> matchingItemIds() {
        String query = normalizeItemSearch(itemQueryValue); List<ResourceLocation> matches = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Null entries and the Items.f_41852_ entry are never listed.
            if (item == null || item == Items.f_41852_) continue;
            String haystack = normalizeItemSearch(id.toString() + " " + id.m_135827_() + " " + id.m_135815_()
                    + " " + itemDisplayName(item));
            if (query.isBlank() || haystack.contains(query)) matches.add(id);
        }
        matches.sort(Comparator.comparing(ResourceLocation::toString));
        return matches;
    }

    /**
     * Prefers an exact id typed into or clicked into the query; otherwise it takes the first
     * sorted search match, or null when nothing matches. The spawn buttons and the Selected item
     * card both use it, so they agree on the item.
     */
    private ResourceLocation selectedItemId() {
        ResourceLocation direct = parseItemId(itemQueryValue);
        if (direct != null && itemForId(direct) != null) return direct;
        List<ResourceLocation> matches = matchingItemIds();
        return matches.isEmpty() ? null : matches.get(0);
    }

    private Item itemForId(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id); return item == null || item == Items.f_41852_ ? null : item;
    }

    /**
     * Only text containing a colon is tried as an id; it is trimmed and lower-cased first, so "
     * Minecraft:Stone " becomes minecraft:stone. A RuntimeException while building the id, or an
     * id with no registered item, gives null.
     */
    private ResourceLocation parseItemId(String text) {
        if (text == null || !text.contains(":")) return null;
        try {
            ResourceLocation id = new ResourceLocation(text.trim().toLowerCase(Locale.ROOT));
            return itemForId(id) != null ? id : null;
        } catch (RuntimeException ignored) { return null; }
    }

    /**
     * Falls back to the raw id text when the id no longer resolves to an item.
     */
    private String itemOptionLabel(ResourceLocation id) {
        Item item = itemForId(id); if (item == null) return id.toString();
        return itemDisplayName(item);
    }

    private String itemDisplayName(Item item) {
        return new ItemStack(item).m_41786_().getString();
    }

    /**
     * Lower-cases, turns underscores into spaces, replaces every run of characters other than a-z,
     * 0-9, colon, dot, space, slash and hyphen with a space, then collapses whitespace and trims.
     * "Netherite_Block!" becomes "netherite block". Null gives the empty string.
     */
    private String normalizeItemSearch(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replace('_', ' ')
                .replaceAll("[^a-z0-9:. /-]+", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * Lists online players ten per page in two columns of five rows. Entry n on a page sits in
     * column n % 2 (195 apart) and row n / 2 (29 apart), so n = 3 is in the right column, second
     * row. A pick stores that player's UUID and name as the item target and returns to the item
     * view.
     */
    private void buildItemTargetPicker(int panelX, int panelY) {
        // 21 players give (21 + 9) / 10 = 3 pages; an empty list still counts as one page.
        List<PlayerInfo> players = onlinePlayers(); int pageCount = Math.max(1, (players.size() + 9) / 10);
        itemPickerPage = Math.max(0, Math.min(itemPickerPage, pageCount - 1));
        int start = itemPickerPage * 10, end = Math.min(players.size(), start + 10);
        for (int index = start; index < end; index++) {
            PlayerInfo player = players.get(index); int localIndex = index - start;
            int x = panelX + 20 + (localIndex % 2) * 195, y = panelY + 50 + (localIndex / 2) * 29;
            m_142416_(polishedButton(player.m_105312_().getName(), x, y, 185, 24, () -> {
                itemTargetPlayer = player.m_105312_().getId(); itemTargetName = player.m_105312_().getName();
                itemSelectingPlayer = false; rebuildMenu();
            }));
        }
        int navigationY = panelY + 204;
        if (pageCount > 1) {
            m_142416_(polishedButton("Previous", panelX + 20, navigationY, 92, 22, () -> {
                itemPickerPage = Math.floorMod(itemPickerPage - 1, pageCount); rebuildMenu();
            }));
            m_142416_(polishedButton("Next", panelX + 318, navigationY, 92, 22, () -> {
                itemPickerPage = (itemPickerPage + 1) % pageCount; rebuildMenu();
            }));
        }
        // Back returns to the item view without changing the current target.
        m_142416_(polishedButton("Back", panelX + 169, navigationY, 92, 22, () -> {
            itemSelectingPlayer = false; rebuildMenu();
        }));
    }

    /**
     * Lists every CooldownAbility of the chosen group as rows 27 apart, beside group switch
     * buttons and a reset button. Rows are filtered from CooldownAbility.values(), so their order
     * follows the enum.
     */
    private void buildCooldownEditor(int panelX, int panelY) {
        CooldownGroup group = cooldownAscendedPage ? CooldownGroup.ASCENDED : CooldownGroup.MORPH;
        int rowX = panelX + 20, rowY = panelY + 47; int rowIndex = 0;
        for (CooldownAbility ability : CooldownAbility.values()) {
            if (ability.group() != group) continue;
            addCooldownRow(rowX, rowY + rowIndex * 27, ability); rowIndex++;
        }
        m_142416_(polishedButton("Morph", panelX + 235, panelY + 47, 82, 24, () -> {
            cooldownAscendedPage = false; rebuildMenu();
        }));
        m_142416_(polishedButton("Ascended", panelX + 322, panelY + 47, 88, 24, () -> {
            cooldownAscendedPage = true; rebuildMenu();
        }));
        // Resets the local copy first and records the new revision so m_86600_ does not rebuild a
        // second time, then sends the reset action with the group's first ability as the packet's
        // ability argument.
        m_142416_(polishedButton("Reset defaults", panelX + 235, panelY + 78, 175, 24, () -> {
            ClientCooldownSettings.reset(group);
            cooldownSettingsRevision = ClientCooldownSettings.revision();
            CooldownAbility ability = firstCooldownAbility(group);
            CooldownConfigAction action = group == CooldownGroup.MORPH
                    ? CooldownConfigAction.RESET_MORPH : CooldownConfigAction.RESET_ASCENDED;
            ClientNetworkBridge.sendToServer(new CooldownConfigPacket(ability, action)); rebuildMenu();
        }));
    }

    /**
     * Each toggle flips one ClientPanelSettings flag, sends all three flags with syncPanelSettings
     * and rebuilds so its On or Off label updates.
     */
    private void buildSettingsButtons(int panelX, int panelY) {
        int buttonX = panelX + 20, buttonY = panelY + 58, buttonWidth = 191;
        m_142416_(polishedButton("White particles: " + onOff(ClientPanelSettings.whiteAscensionParticles()),
                buttonX, buttonY, buttonWidth, 24, () -> {
            ClientPanelSettings.setWhiteAscensionParticles(!ClientPanelSettings.whiteAscensionParticles());
            syncPanelSettings(); rebuildMenu();
        }));
        m_142416_(polishedButton("Lightning strikes: " + onOff(ClientPanelSettings.ascensionLightning()),
                buttonX, buttonY + 34, buttonWidth, 24, () -> {
            ClientPanelSettings.setAscensionLightning(!ClientPanelSettings.ascensionLightning());
            syncPanelSettings(); rebuildMenu();
        }));
        m_142416_(polishedButton("Fusion aura: " + onOff(ClientPanelSettings.fusedAura()),
                buttonX, buttonY + 68, buttonWidth, 24, () -> {
            ClientPanelSettings.setFusedAura(!ClientPanelSettings.fusedAura()); syncPanelSettings(); rebuildMenu();
        }));
        // Wiping all data uses the two-click confirmation and calls m_7379_ once confirmed.
        m_142416_(confirmedUtilityButton("Reset Sunny data", "Click again to wipe",
                buttonX, buttonY + 112, buttonWidth, VerityUtilityAction.RESET_ALL_SUNNY_DATA));
    }

    /**
     * Sends all three flags together; skipped when f_96541_ or its f_91074_ is null, such as
     * before a world is joined.
     */
    private void syncPanelSettings() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        ClientNetworkBridge.sendToServer(new PanelSettingsPacket(ClientPanelSettings.whiteAscensionParticles(),
                ClientPanelSettings.ascensionLightning(), ClientPanelSettings.fusedAura()));
    }

    /**
     * Skipped under the same condition as syncPanelSettings; the reply updates
     * ClientSurvivalUnlocks and its revision.
     */
    private void requestSurvivalUnlocks() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        ClientNetworkBridge.sendToServer(new SurvivalUnlockRequestPacket());
    }

    /**
     * Does at once what m_86600_ does when the unlock revision changes, recording the revision so
     * m_86600_ does not repeat the rebuild.
     */
    public void refreshUnlocks() {
        unlockRevision = ClientSurvivalUnlocks.revision();
        if (selectedTab != 0 && !isTabAllowed(selectedTab)) selectFirstAllowedTab();
        rebuildMenu();
    }

    /**
     * One button per PanelLanguage value, 30 apart, with a "> " prefix on the current one; picking
     * a language rebuilds so every label is translated again.
     */
    private void buildLanguageButtons(int panelX, int panelY) {
        int buttonX = panelX + 20, buttonY = panelY + 58, buttonWidth = 191; int index = 0;
        for (PanelLanguage.Language language : PanelLanguage.Language.values()) {
            boolean selected = language == PanelLanguage.current();
            m_142416_(polishedButton((selected ? "> " : "") + language.displayName(),
                    buttonX, buttonY + index * 30, buttonWidth, 24, () -> {
                PanelLanguage.set(language); rebuildMenu();
            }));
            index++;
        }
    }

    /**
     * A row is a disabled label button showing the ability name and formatted value, followed by -
     * and + buttons that change it by 20, which the info card describes as one second.
     */
    private void addCooldownRow(int x, int y, CooldownAbility ability) {
        PolishedButton value = polishedButton(
                ability.displayName() + "  " + ClientCooldownSettings.formatted(ability), x, y, 125, 24, () -> {});
        // Disabled so the value label ignores clicks and draws in the muted style.
        value.f_93623_ = false; m_142416_(value);
        m_142416_(polishedButton("-", x + 129, y, 29, 24, () -> adjustCooldown(ability, -20, CooldownConfigAction.DECREASE)));
        m_142416_(polishedButton("+", x + 162, y, 29, 24, () -> adjustCooldown(ability, 20, CooldownConfigAction.INCREASE)));
    }

    /**
     * Changes the local copy first so the rebuilt label shows the new value at once, and records
     * the resulting revision so m_86600_ does not rebuild again. The packet carries only INCREASE
     * or DECREASE, not the 20 itself.
     */
    private void adjustCooldown(CooldownAbility ability, int deltaTicks, CooldownConfigAction action) {
        ClientCooldownSettings.adjust(ability, deltaTicks);
        cooldownSettingsRevision = ClientCooldownSettings.revision();
        ClientNetworkBridge.sendToServer(new CooldownConfigPacket(ability, action));
        rebuildMenu();
    }

    /**
     * First ability of the group in enum order, or MORPH_SMASH when the group has none.
     */
    private static CooldownAbility firstCooldownAbility(CooldownGroup group) {
        for (CooldownAbility ability : CooldownAbility.values()) if (ability.group() == group) return ability;
        return CooldownAbility.MORPH_SMASH;
    }

    /**
     * Arms a squad action and opens the picker at its first page; nothing is sent until a player
     * is picked.
     */
    private PolishedButton squadPickerButton(String label, int x, int y, int buttonWidth, SquadPlayerAction action) {
        return polishedButton(label, x, y, buttonWidth, 24, () -> {
            squadSelectionAction = action; squadPickerPage = 0; rebuildMenu();
        });
    }

    /**
     * Same ten-per-page, two-column layout as the other pickers, filled by squadPickerPlayers. A
     * pick sends the player's UUID with the armed action, closes the picker and sets the countdown
     * to 1 so the ally list refreshes on the next call.
     */
    private void buildSquadPlayerPicker(int panelX, int panelY) {
        List<PlayerInfo> players = squadPickerPlayers();
        int pageCount = Math.max(1, (players.size() + 9) / 10);
        squadPickerPage = Math.max(0, Math.min(squadPickerPage, pageCount - 1));
        int start = squadPickerPage * 10, end = Math.min(players.size(), start + 10);
        for (int index = start; index < end; index++) {
            PlayerInfo player = players.get(index); int localIndex = index - start;
            int x = panelX + 20 + (localIndex % 2) * 195, y = panelY + 50 + (localIndex / 2) * 29;
            m_142416_(polishedButton(player.m_105312_().getName(), x, y, 185, 24, () -> {
                ClientNetworkBridge.sendToServer(new SquadPlayerActionPacket(player.m_105312_().getId(), squadSelectionAction));
                squadSelectionAction = null; statusRequestCooldown = 1; rebuildMenu();
            }));
        }
        int navigationY = panelY + 204;
        if (pageCount > 1) {
            m_142416_(polishedButton("Previous", panelX + 20, navigationY, 92, 22, () -> {
                squadPickerPage = Math.floorMod(squadPickerPage - 1, pageCount); rebuildMenu();
            }));
            m_142416_(polishedButton("Next", panelX + 318, navigationY, 92, 22, () -> {
                squadPickerPage = (squadPickerPage + 1) % pageCount; rebuildMenu();
            }));
        }
        m_142416_(polishedButton("Back", panelX + 169, navigationY, 92, 22, () -> {
            squadSelectionAction = null; rebuildMenu();
        }));
    }

    /**
     * Returns an empty list without a connection, a local player or an armed action. Otherwise it
     * drops the local player and keeps non-allies for ADD and listed allies for every other
     * action, sorted by name ignoring case.
     */
    private List<PlayerInfo> squadPickerPlayers() {
        if (f_96541_ == null || f_96541_.m_91403_() == null || f_96541_.f_91074_ == null || squadSelectionAction == null) return List.of();
        // With adding true a player passes only when not an ally; with adding false only when
        // listed as one.
        boolean adding = squadSelectionAction == SquadPlayerAction.ADD;
        return f_96541_.m_91403_().m_105142_().stream().filter(info -> !info.m_105312_().getId()
                .equals(f_96541_.f_91074_.m_20148_())).filter(info -> adding == !
                        isListedAlly(info.m_105312_().getName())).sorted(Comparator.comparing(
                                (PlayerInfo info) -> info.m_105312_().getName(), String.CASE_INSENSITIVE_ORDER)).toList();
    }

    /**
     * The status snapshot holds allies as one comma-separated string, with "None" meaning none.
     * Each part is trimmed and compared ignoring case, so "one, Two" lists a player named two.
     */
    private boolean isListedAlly(String name) {
        String allies = ClientBodyguardStatus.current().allies();
        if ("None".equals(allies)) return false;
        for (String ally : allies.split(",")) if (ally.trim().equalsIgnoreCase(name)) return true;
        return false;
    }

    /**
     * Disabled until a morph player is picked; the press still returns early without one, since
     * the enabled flag is only set when the button is built.
     */
    private PolishedButton morphActionButton(String label, int x, int y, int buttonWidth, MorphPlayerAction action) {
        PolishedButton button = polishedButton(label, x, y, buttonWidth, 24, () -> {
            if (morphSelectedPlayer == null) return;
            ClientNetworkBridge.sendToServer(new MorphPlayerActionPacket(morphSelectedPlayer, action));
        });
        button.f_93623_ = morphSelectedPlayer != null; return button;
    }

    private PolishedButton ascensionButton(String label, int x, int y, int buttonWidth) {
        PolishedButton button = polishedButton(label, x, y, buttonWidth, 24, () -> {
            if (morphSelectedPlayer == null) return;
            ClientNetworkBridge.sendToServer(new AscensionStartPacket(morphSelectedPlayer, entityId));
        });
        button.f_93623_ = morphSelectedPlayer != null && entityId >= 0; return button;
    }

    /**
     * Same layout and paging as the item target picker; a pick stores the morph player and returns
     * to the Morph view.
     */
    private void buildMorphPlayerPicker(int panelX, int panelY) {
        List<PlayerInfo> players = onlinePlayers();
        int pageCount = Math.max(1, (players.size() + 9) / 10);
        morphPickerPage = Math.max(0, Math.min(morphPickerPage, pageCount - 1));
        int start = morphPickerPage * 10, end = Math.min(players.size(), start + 10);
        for (int index = start; index < end; index++) {
            PlayerInfo player = players.get(index); int localIndex = index - start;
            int x = panelX + 20 + (localIndex % 2) * 195, y = panelY + 50 + (localIndex / 2) * 29;
            m_142416_(polishedButton(player.m_105312_().getName(), x, y, 185, 24, () -> {
                morphSelectedPlayer = player.m_105312_().getId(); morphSelectedName = player.m_105312_().getName();
                morphSelectingPlayer = false; rebuildMenu();
            }));
        }
        int navigationY = panelY + 204;
        if (pageCount > 1) {
            m_142416_(polishedButton("Previous", panelX + 20, navigationY, 92, 22, () -> {
                morphPickerPage = Math.floorMod(morphPickerPage - 1, pageCount); rebuildMenu();
            }));
            m_142416_(polishedButton("Next", panelX + 318, navigationY, 92, 22, () -> {
                morphPickerPage = (morphPickerPage + 1) % pageCount; rebuildMenu();
            }));
        }
        m_142416_(polishedButton("Back", panelX + 169, navigationY, 92, 22, () -> { morphSelectingPlayer = false; rebuildMenu(); }));
    }

    /**
     * Players whose client-side ascension state is active or fused get " - remove" added to their
     * label; the same AscensionStartPacket is sent in both cases. A pick calls m_7379_ instead of
     * going back to the tab.
     */
    private void buildAscensionPlayerPicker(int panelX, int panelY) {
        List<PlayerInfo> players = onlinePlayers();
        int pageCount = Math.max(1, (players.size() + 9) / 10);
        ascensionPickerPage = Math.max(0, Math.min(ascensionPickerPage, pageCount - 1));
        int start = ascensionPickerPage * 10, end = Math.min(players.size(), start + 10);
        for (int index = start; index < end; index++) {
            PlayerInfo player = players.get(index); int localIndex = index - start;
            int x = panelX + 20 + (localIndex % 2) * 195, y = panelY + 50 + (localIndex / 2) * 29;
            UUID playerId = player.m_105312_().getId(); String label = player.m_105312_().getName();
            ClientAscensionState.State state = ClientAscensionState.get(playerId);
            if (state != null && (state.active() || state.fused())) label += " - remove";
            m_142416_(polishedButton(label, x, y, 185, 24, () -> {
                ClientNetworkBridge.sendToServer(new AscensionStartPacket(playerId, entityId));
                m_7379_();
            }));
        }
        int navigationY = panelY + 204;
        if (pageCount > 1) {
            m_142416_(polishedButton("Previous", panelX + 20, navigationY, 92, 22, () -> {
                ascensionPickerPage = Math.floorMod(ascensionPickerPage - 1, pageCount); rebuildMenu();
            }));
            m_142416_(polishedButton("Next", panelX + 318, navigationY, 92, 22, () -> {
                ascensionPickerPage = (ascensionPickerPage + 1) % pageCount; rebuildMenu();
            }));
        }
        m_142416_(polishedButton("Back", panelX + 169, navigationY, 92, 22, () -> { ascensionSelectingPlayer = false; rebuildMenu(); }));
    }

    /**
     * Empty without a connection; otherwise every listed player, the local one included, sorted by
     * name ignoring case, so picker positions stay the same between rebuilds unless the list
     * changes.
     */
    private List<PlayerInfo> onlinePlayers() {
        if (f_96541_ == null || f_96541_.m_91403_() == null) return List.of();
        return f_96541_.m_91403_().m_105142_().stream().sorted(Comparator.comparing(
                (PlayerInfo info) -> info.m_105312_().getName(), String.CASE_INSENSITIVE_ORDER)).toList();
    }

    /**
     * Sends the mode for this entity and then calls m_7379_.
     */
    private PolishedButton actionButton(String label, int x, int y, int buttonWidth, ControlMode mode) {
        return polishedButton(label, x, y, buttonWidth, 24, () -> {
            ClientNetworkBridge.sendToServer(new VerityControlPacket(entityId, mode));
            m_7379_();
        });
    }

    /**
     * Sends the mode and sets the countdown to 1 so the status card refreshes on the next call
     * while the panel stays open.
     */
    private PolishedButton settingButton(String label, int x, int y, int buttonWidth, ControlMode mode) {
        return polishedButton(label, x, y, buttonWidth, 24, () -> {
            ClientNetworkBridge.sendToServer(new VerityControlPacket(entityId, mode));
            statusRequestCooldown = 1;
        });
    }

    /**
     * Enabled only when the local player's ascension state is fused, and disabled when there is no
     * f_96541_ or f_91074_. A press sends the ability and calls m_7379_.
     */
    private PolishedButton ascensionPowerButton(String label, int x, int y, int buttonWidth,
            AscensionAbility ability) {
        PolishedButton button = polishedButton(label, x, y, buttonWidth, 24, () -> {
            ClientNetworkBridge.sendToServer(new AscensionAbilityPacket(ability)); m_7379_();
        });
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            ClientAscensionState.State state = ClientAscensionState.get(f_96541_.f_91074_.m_20148_());
            button.f_93623_ = state != null && state.fused();
        } else button.f_93623_ = false;
        return button;
    }

    /**
     * Clears any armed confirmation, sends the action with selectedKarma as its integer and calls
     * m_7379_ only when closeScreen is true.
     */
    private PolishedButton utilityButton(String label, int x, int y, int buttonWidth,
            VerityUtilityAction action, boolean closeScreen) {
        return polishedButton(label, x, y, buttonWidth, 24, () -> {
            pendingUtilityConfirmation = null;
            ClientNetworkBridge.sendToServer(new VerityUtilityPacket(action, selectedKarma));
            if (closeScreen) m_7379_();
        });
    }

    private PolishedButton worldButton(String label, int x, int y, SunnyWorldAction action) {
        return polishedButton(label, x, y, 191, 24,
                () -> ClientNetworkBridge.sendToServer(new SunnyWorldPacket(action)));
    }

    /**
     * Sends the slot number as the integer instead of karma; these buttons are 20 high to fit
     * three rows beside the info card.
     */
    private PolishedButton slotUtilityButton(String label, int x, int y, int buttonWidth,
            VerityUtilityAction action, int slot) {
        return polishedButton(label, x, y, buttonWidth, 20, () -> {
            pendingUtilityConfirmation = null;
            ClientNetworkBridge.sendToServer(new VerityUtilityPacket(action, slot));
        });
    }

    /**
     * Sends entityId as the integer, so the action names which entity to pack or deliver.
     */
    private PolishedButton deliveryButton(String label, int x, int y, int buttonWidth,
            VerityUtilityAction action, boolean closeScreen) {
        return polishedButton(label, x, y, buttonWidth, 24, () -> {
            pendingUtilityConfirmation = null;
            ClientNetworkBridge.sendToServer(new VerityUtilityPacket(action, entityId));
            if (closeScreen) m_7379_();
        });
    }

    /**
     * The confirming flag is read when the button is built: if this action is already armed it
     * shows confirmationLabel in the danger style, otherwise its normal label. The first click
     * arms it and rebuilds so the label changes; the second disarms it, sends the action with 0
     * and calls m_7379_. Arming another confirmed button replaces the armed action.
     */
    private PolishedButton confirmedUtilityButton(String label, String confirmationLabel, int x, int y,
            int buttonWidth, VerityUtilityAction action) {
        boolean confirming = pendingUtilityConfirmation == action;
        return new PolishedButton(confirming ? confirmationLabel : label, x, y, buttonWidth, 24, -1, confirming, () -> {
            if (!confirming) {
                pendingUtilityConfirmation = action;
                rebuildMenu();
                return;
            }
            pendingUtilityConfirmation = null;
            ClientNetworkBridge.sendToServer(new VerityUtilityPacket(action, 0));
            m_7379_();
        });
    }

    /**
     * Plain button: tab id -1 marks it as not a tab, and danger is off.
     */
    private PolishedButton polishedButton(String label, int x, int y, int buttonWidth, int buttonHeight,
            Runnable onPress) {
        return new PolishedButton(label, x, y, buttonWidth, buttonHeight, -1, false, onPress);
    }

    /**
     * A search result row with an item icon and its display name. It is drawn as selected when its
     * full id equals the stored query, which is exactly what clicking it sets.
     */
    private final class ItemResultButton extends AbstractButton {
        private final ResourceLocation itemId;
        private final Runnable onPress;

        private ItemResultButton(ResourceLocation itemId, int x, int y, int buttonWidth,
                int buttonHeight, Runnable onPress) {
            // The label is fixed at construction from itemOptionLabel.
            super(x, y, buttonWidth, buttonHeight, Component.m_237113_(itemOptionLabel(itemId)));
            this.itemId = itemId;
            this.onPress = onPress;
        }

        @Override public void m_5691_() { onPress.run(); }

        @Override
        protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int left = m_252754_(), top = m_252907_();
            int right = left + m_5711_(), bottom = top + m_93694_();
            boolean highlighted = f_93622_ || m_93696_();
            boolean selected = itemId.toString().equals(itemQueryValue);
            // Items outside the minecraft namespace get a different accent stripe and a
            // right-aligned namespace tag.
            boolean modded = !"minecraft".equals(itemId.m_135827_());
            // A selected row keeps its selected background even while hovered.
            int background = selected ? -11780327 : highlighted ? -12700647 : -14475761;
            int accent = modded ? -3236609 : COLOR_ACCENT;
            graphics.m_280509_(left, top, right, bottom, -16053755);
            graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, background);
            graphics.m_280509_(left + 1, top + 1, left + 3, bottom - 1, accent);
            if (selected) graphics.m_280509_(left + 3, bottom - 2, right - 3, bottom - 1, COLOR_ACCENT);
            Item item = itemForId(itemId);
            if (item != null)
                graphics.m_280480_(new ItemStack(item), left + 5, top + 3);
            // The name is cut to the row width minus 70 to leave room for the icon and the
            // namespace tag, which is itself cut to 42 and right-aligned 6 from the edge.
            String name = f_96547_.m_92834_(m_6035_().getString(), m_5711_() - 70);
            graphics.m_280056_(f_96547_, name, left + 27, top + 7, COLOR_TEXT, false);
            if (modded) {
                String namespace = f_96547_.m_92834_(itemId.m_135827_(), 42);
                graphics.m_280056_(f_96547_, namespace,
                        right - f_96547_.m_92895_(namespace) - 6, top + 6,
                        -3236609, false);
            }
        }
    }

    /**
     * Button style for the item and story views, with a configurable accent that colors the top
     * border and left stripe on hover; a disabled button gets a darker background and muted text.
     */
    private final class ItemActionButton extends AbstractButton {
        private final int accent;
        private final Runnable onPress;

        private ItemActionButton(String label, int x, int y, int buttonWidth,
                int buttonHeight, int accent, Runnable onPress) {
            super(x, y, buttonWidth, buttonHeight, Component.m_237113_(tr(label)));
            this.accent = accent;
            this.onPress = onPress;
        }

        @Override public void m_5691_() { onPress.run(); }

        @Override
        protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int left = m_252754_(), top = m_252907_();
            int right = left + m_5711_(), bottom = top + m_93694_();
            // A disabled button never counts as highlighted, even under the mouse.
            boolean highlighted = f_93623_ && (f_93622_ || m_93696_());
            int background = !f_93623_ ? -15067380 : highlighted ? -12109545 : -13949937;
            int border = highlighted ? accent : -11846376;
            graphics.m_280509_(left, top, right, bottom, -16251133);
            graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, background);
            graphics.m_280509_(left + 1, top + 1, right - 1, top + 2, border);
            graphics.m_280509_(left + 1, bottom - 2, right - 1, bottom - 1, -15265275);
            graphics.m_280509_(left + 1, top + 1, left + 3, bottom - 1, highlighted ? accent : -9743590);
            int textColor = f_93623_ ? COLOR_TEXT : -9406075;
            // The label is cut to the width minus 14 and centered horizontally and vertically.
            String label = f_96547_.m_92834_(m_6035_().getString(), m_5711_() - 14);
            graphics.m_280137_(f_96547_, label, left + m_5711_() / 2,
                    top + (m_93694_() - 8) / 2, textColor);
        }
    }

    /**
     * General button for tabs and most actions. tabIndex holds a tab id, not a TAB_IDS position,
     * for tab buttons and -1 otherwise; danger marks an armed confirmation.
     */
    private final class PolishedButton extends AbstractButton {
        private final int tabIndex;
        private final boolean danger;
        private final Runnable onPress;

        private PolishedButton(String label, int x, int y, int buttonWidth, int buttonHeight,
                int tabIndex, boolean danger, Runnable onPress) {
            super(x, y, buttonWidth, buttonHeight, Component.m_237113_(tr(label)));
            this.tabIndex = tabIndex;
            this.danger = danger;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() { onPress.run(); }

        @Override
        protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int left = m_252754_(), top = m_252907_(); int right = left + m_5711_(), bottom = top + m_93694_();
            boolean selected = tabIndex >= 0 && selectedTab == tabIndex;
            boolean highlighted = f_93622_ || m_93696_();
            int background;
            // Background choice goes in order: disabled, then danger, then selected tab, then
            // hovered, then the default.
            if (!f_93623_) background = -14014952;
            else if (danger) background = highlighted ? -7652035 : -10079437;
            else if (selected) background = -11780327;
            else if (highlighted) background = -10860003;
            else background = -13358317;
            graphics.m_280509_(left, top, right, bottom, -16053755);
            graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, background);
            graphics.m_280509_(left + 2, top + 2, right - 2, top + 3, selected ? -7637972 : -10728675);
            // Only enabled, hovered, non-tab buttons get the left stripe, in a warning color when
            // danger is set.
            if (highlighted && f_93623_ && tabIndex < 0) {
                graphics.m_280509_(left + 1, top + 1, left + 3, bottom - 1, danger ? -34953 : COLOR_ACCENT);
            }
            int textColor = f_93623_ ? COLOR_TEXT : -9406075;
            // The label is cut to the width minus 10 and centered.
            String label = f_96547_.m_92834_(m_6035_().getString(), m_5711_() - 10);
            graphics.m_280137_(f_96547_, label, left + m_5711_() / 2, top + (m_93694_() - 8) / 2, textColor);
        }
    }

    /**
     * Maps the slider's 0 to 1 value to karma 0 to 20 by rounding value * 20, so 0.52 gives
     * round(10.4) = 10. It starts at karma / 20, so karma 7 starts at 0.35. Moving it writes
     * selectedKarma directly, and nothing is sent until Apply.
     */
    private final class KarmaSlider extends AbstractSliderButton {
        private KarmaSlider(int x, int y, int buttonWidth, int karma) {
            super(x, y, buttonWidth, 24, Component.m_237119_(), karma / 20.0);
            // Sets selectedKarma and the label from the starting value before the first draw.
            m_5695_();
        }

        @Override protected void m_5695_() {
            selectedKarma = (int) Math.round(f_93577_ * 20.0);
            m_93666_(Component.m_237113_(tr("Karma: ") + selectedKarma));
        }

        /**
         * Both overrides recompute selectedKarma from the current value, so the label and the
         * field always agree.
         */
        @Override protected void m_5697_() { selectedKarma = (int) Math.round(f_93577_ * 20.0); m_5695_(); }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int left = m_252754_(), top = m_252907_(); int right = left + m_5711_(), bottom = top + m_93694_();
            int trackLeft = left + 6, trackRight = right - 6, trackY = bottom - 5;
            // The track is the width minus 12; on the 112-wide slider it is 100 long, so a value
            // of 0.35 puts the knob 35 in from trackLeft.
            int knobX = trackLeft + (int) Math.round(f_93577_ * (trackRight - trackLeft));
            graphics.m_280509_(left, top, right, bottom, -16053755);
            graphics.m_280509_(left + 1, top + 1, right - 1, bottom - 1, f_93622_ || m_93696_() ? -11451878 : -13358317);
            graphics.m_280509_(trackLeft, trackY - 1, trackRight, trackY + 1, -15462138);
            graphics.m_280509_(trackLeft, trackY - 1, knobX, trackY + 1, COLOR_ACCENT);
            graphics.m_280509_(knobX - 2, trackY - 3, knobX + 3, trackY + 4, COLOR_TEXT);
            graphics.m_280653_(f_96547_, m_6035_(), left + m_5711_() / 2, top + 3, COLOR_TEXT);
        }
    }

    /**
     * Reads the box text when pressed, sends it for the given guard slot and sets the countdown to
     * 1 so the saved name comes back in the next status update.
     */
    private PolishedButton renameButton(String label, int x, int y, int buttonWidth, int slot, EditBox field) {
        return polishedButton(label, x, y, buttonWidth, 24, () -> {
            ClientNetworkBridge.sendToServer(new BodyguardRenamePacket(slot, field.m_94155_()));
            statusRequestCooldown = 1;
        });
    }

    /**
     * Draws in layout space: the pose stack is scaled by panelUiScale, the mouse is divided by the
     * same factor, and the panel origin is computed exactly as in rebuildMenu so drawings line up
     * with widgets. Tab backgrounds and text go first, then the widgets, the tab underline, the
     * locked-tab tooltip and the footer, all before the pose is popped.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        double scale = panelUiScale();
        int layoutWidth = layoutWidth(scale), layoutHeight = layoutHeight(scale);
        // The mouse is rounded into layout units so hover tests agree with the scaled drawing.
        int scaledMouseX = (int) Math.round(mouseX / scale), scaledMouseY = (int) Math.round(mouseY / scale);
        int panelX = (layoutWidth - PANEL_WIDTH) / 2, panelY = (layoutHeight - PANEL_HEIGHT) / 2;
        // This push is paired with the pop at the end; everything drawn between them is scaled.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_((float) scale, (float) scale, 1.0F);
        graphics.m_280509_(panelX - 5, panelY - 5, panelX + PANEL_WIDTH + 5, panelY + PANEL_HEIGHT + 5, -1728053248);
        graphics.m_280509_(panelX - 2, panelY - 2, panelX + PANEL_WIDTH + 2, panelY + PANEL_HEIGHT + 2, -16053755);
        graphics.m_280509_(panelX, panelY + 27, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, COLOR_PANEL);
        graphics.m_280509_(panelX, panelY + 27, panelX + PANEL_WIDTH, panelY + 28, -10005989);
        // The divider between the control column and the info card is drawn only when no
        // full-width view, a picker or the story editor, is open.
        if (!isFullWidthPickerOpen()) graphics.m_280509_(panelX + 221, panelY + 42, panelX + 222,
                panelY + PANEL_HEIGHT - 14, -12306666);
        int contentY = panelY + TAB_BAR_HEIGHT;
        if (selectedTab == 0) renderBehavior(graphics, panelX, contentY, scaledMouseX, scaledMouseY);
        else if (selectedTab == 1) renderAppearance(graphics, panelX, contentY);
        else if (selectedTab == 2) {
            if (squadSelectionAction == null) renderSquad(graphics, panelX, contentY);
            else renderSquadPlayerPicker(graphics, panelX, contentY);
        } else if (selectedTab == 3) {
            if (morphSelectingPlayer) renderMorphPlayerPicker(graphics, panelX, contentY);
            else renderMorph(graphics, panelX, contentY);
        } else if (selectedTab == 4) renderUtilities(graphics, panelX, contentY);
        else if (selectedTab == 5) renderBodyguards(graphics, panelX, contentY);
        else if (selectedTab == 6) renderTactics(graphics, panelX, contentY);
        else if (selectedTab == TAB_ITEMS) {
            if (itemSelectingPlayer) renderItemTargetPicker(graphics, panelX, contentY);
            else renderItems(graphics, panelX, contentY);
        } else if (selectedTab == TAB_PRESETS) renderPresets(graphics, panelX, contentY);
        else if (selectedTab == TAB_CINEMATICS) {
            if (storyEditorOpen) renderStoryEditor(graphics, panelX, contentY); else renderCinematics(graphics, panelX, contentY);
        }
        else if (selectedTab == TAB_MOODS) renderMoods(graphics, panelX, contentY);
        else if (selectedTab == TAB_PATROL) renderWorldTab(graphics, panelX, contentY,
                "Patrol", "Send your bodyguards around a saved route",
                "Add up to 8 points, then start patrol", "Guards patrol together and still defend you");
        else if (selectedTab == TAB_ZONES) renderWorldTab(graphics, panelX, contentY,
                "Zones", "Mark two corners to create a protected area",
                "Safe zones block non-player mob damage", "Use the editor to arm cinematic entry triggers");
        else if (selectedTab == TAB_TIMELINE) renderWorldTab(graphics, panelX, contentY,
                "Director timeline", "Each button queues the next scene beat",
                "Countdown starts immediately, later beats follow", "Clear removes only your queued events");
        else if (selectedTab == TAB_COMPANIONS) renderWorldTab(graphics, panelX, contentY,
                "Companion profiles", "Saves guard names, faces and behavior",
                "Backup also stores your patrol route", "Profiles are stored on this server");
        else if (selectedTab == TAB_ACCESS) renderWorldTab(graphics, panelX, contentY,
                "Player permissions", "Enable what non-OP players may use",
                "These settings are server-side", "OPs always retain full access");
        else if (selectedTab == TAB_HISTORY) renderWorldTab(graphics, panelX, contentY,
                "Event log", "Shows the latest Sunny actions in chat",
                "Useful for servers and recordings", "Stored with this world");
        else if (selectedTab == 7) renderDelivery(graphics, panelX, contentY);
        else if (selectedTab == 8) {
            if (ascensionSelectingPlayer) renderAscensionPlayerPicker(graphics, panelX, contentY);
            else renderAscended(graphics, panelX, contentY);
        }
        else if (selectedTab == 9) renderCooldowns(graphics, panelX, contentY);
        else if (selectedTab == TAB_SETTINGS) renderSettings(graphics, panelX, contentY);
        else if (selectedTab == TAB_LANGUAGES) renderLanguages(graphics, panelX, contentY);
        else if (selectedTab == TAB_ABOUT) renderAbout(graphics, panelX, contentY);
        // Widgets receive the scaled mouse coordinates so their hover states match where they are
        // drawn.
        super.m_88315_(graphics, scaledMouseX, scaledMouseY, partialTick);
        renderTabSelection(graphics, panelX, panelY);
        // Drawn after the widgets so the tooltip appears on top of them.
        renderLockedTabTooltip(graphics, panelX, panelY, scaledMouseX, scaledMouseY);
        graphics.m_280614_(f_96547_, Component.m_237113_("v" + MOD_VERSION),
                panelX + PANEL_WIDTH - 34, panelY + PANEL_HEIGHT - 11, COLOR_MUTED, false);
        // Restores the pose pushed above, so nothing outside this screen inherits the scale.
        graphics.m_280168_().m_85849_();
    }

    /**
     * Press, release, drag and scroll all map coordinates into layout space before passing them
     * on; leaving one out would make that input miss widgets whenever the scale is below 1.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        return super.m_6375_(layoutMouse(mouseX), layoutMouse(mouseY), button);
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        return super.m_6348_(layoutMouse(mouseX), layoutMouse(mouseY), button);
    }

    /**
     * Drag also scales its deltas, so a slider moves in layout units; it divides by panelUiScale
     * directly, the same as layoutMouse.
     */
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        double scale = panelUiScale();
        return super.m_7979_(mouseX / scale, mouseY / scale, button, dragX / scale, dragY / scale);
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return super.m_6050_(layoutMouse(mouseX), layoutMouse(mouseY), delta);
    }

    /**
     * Lists every view that takes the full panel width; these views have no info card, so the
     * divider is hidden for them.
     */
    private boolean isFullWidthPickerOpen() {
        return (selectedTab == 2 && squadSelectionAction != null)
                || (selectedTab == 3 && morphSelectingPlayer)
                || (selectedTab == TAB_ITEMS && itemSelectingPlayer)
                || (selectedTab == 8 && ascensionSelectingPlayer)
                || (selectedTab == TAB_CINEMATICS && storyEditorOpen);
    }

    /**
     * Underlines the selected tab with an accent bar in the bottom three rows of the tab bar,
     * using the same slot geometry as buildTabStrip; nothing is drawn when the selected tab is not
     * on the visible page.
     */
    private void renderTabSelection(GuiGraphics graphics, int panelX, int panelY) {
        int selectedIndex = tabIndexOf(selectedTab);
        if (selectedIndex < tabPageStart || selectedIndex >= tabPageStart + TABS_PER_PAGE) return;
        int arrowWidth = 24, gap = 2, tabAreaX = panelX + arrowWidth + gap;
        int tabAreaWidth = PANEL_WIDTH - arrowWidth * 2 - gap * 2;
        int tabWidth = tabAreaWidth / TABS_PER_PAGE, slot = selectedIndex - tabPageStart;
        int left = tabAreaX + slot * tabWidth;
        int right = slot == TABS_PER_PAGE - 1 ? tabAreaX + tabAreaWidth : left + tabWidth;
        graphics.m_280509_(left + 4, panelY + 21, right - 4, panelY + 24, COLOR_ACCENT);
    }

    /**
     * Hit-tests the visible tab slots with the tab strip's geometry. For the hovered slot only, it
     * shows the unlock name, redeem item and XP cost when that tab is locked, and stops at the
     * first hovered slot or at the end of TAB_IDS.
     */
    private void renderLockedTabTooltip(GuiGraphics graphics, int panelX, int panelY,
            int mouseX, int mouseY) {
        int arrowWidth = 24, gap = 2, tabAreaX = panelX + arrowWidth + gap;
        int tabAreaWidth = PANEL_WIDTH - arrowWidth * 2 - gap * 2, tabWidth = tabAreaWidth / TABS_PER_PAGE;
        for (int slot = 0; slot < TABS_PER_PAGE; slot++) {
            int tabIndex = tabPageStart + slot; if (tabIndex >= TAB_IDS.length) return;
            int left = tabAreaX + slot * tabWidth;
            int right = slot == TABS_PER_PAGE - 1 ? tabAreaX + tabAreaWidth : left + tabWidth;
            if (mouseX < left || mouseX >= right || mouseY < panelY
                    || mouseY >= panelY + TAB_BAR_HEIGHT) continue;
            int tab = TAB_IDS[tabIndex]; SurvivalUnlock unlock = unlockForTab(tab);
            if (unlock == null || hasTabAccess(tab)) return;
            graphics.m_280245_(f_96547_, List.of(
                    Component.m_237113_(tr("Locked: ") + unlock.displayName()).m_7532_(),
                    Component.m_237113_(tr("Redeem: ") + unlock.itemDisplayName()).m_7532_(),
                    Component.m_237113_(tr("XP cost: ") + unlock.xpCost()).m_7532_()
            ), mouseX, mouseY);
            return;
        }
    }

    /**
     * Shared page for the world tabs: a title plus a three-line card at the bottom, below the
     * buttons, in text, muted and good colors.
     */
    private void renderWorldTab(GuiGraphics graphics, int panelX, int panelY, String title,
            String first, String second, String third) {
        int infoLeft = panelX + 20, infoTop = panelY + 188, infoRight = panelX + 410, infoBottom = panelY + 238;
        int textX = infoLeft + 10, maxWidth = infoRight - textX - 8;
        graphics.m_280614_(f_96547_, ui(title), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        drawStatusLine(graphics, first, textX, infoTop + 8, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, second, textX, infoTop + 23, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, third, textX, infoTop + 38, maxWidth, COLOR_GOOD);
    }

    /**
     * Fixed text card beside the cooldown rows; the title follows cooldownAscendedPage.
     */
    private void renderCooldowns(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 112, infoRight = panelX + 410, infoBottom = panelY + 232;
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        graphics.m_280614_(f_96547_, Component.m_237113_(tr(cooldownAscendedPage ? "Ascended cooldowns" : "Morph cooldowns")),
                panelX + 20, panelY + 35, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Cooldown editor"), (infoLeft + infoRight) / 2, infoTop + 9, COLOR_TEXT);
        drawStatusLine(graphics, "- or + changes 1 second", textX, infoTop + 31, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "0s removes the cooldown", textX, infoTop + 49, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Maximum 300 seconds", textX, infoTop + 67, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Saved for each player", textX, infoTop + 85, maxWidth, -3236609);
        drawStatusLine(graphics, "New value starts next use", textX, infoTop + 103, maxWidth, COLOR_WARN);
    }

    /**
     * Fixed info card; only the current language line changes, read from PanelLanguage on every
     * draw.
     */
    private void renderLanguages(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235;
        int infoTop = panelY + 50;
        int infoRight = panelX + 410;
        int infoBottom = panelY + 240;
        int textX = infoLeft + 10;
        int maxWidth = infoRight - textX - 8;

        graphics.m_280614_(f_96547_, ui("Languages"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Panel language"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_WARN);
        drawStatusLine(graphics, "Choose your panel language", textX, infoTop + 37, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Current language", textX, infoTop + 57, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, PanelLanguage.current().displayName(), textX, infoTop + 71, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Changes only this panel", textX, infoTop + 100, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Minecraft language is untouched", textX, infoTop + 114, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Saved on this client", textX, infoTop + 142, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Server does not need restart", textX, infoTop + 156, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "More languages can be added", textX, infoTop + 178, maxWidth, COLOR_WARN);
    }

    /**
     * Fixed text card explaining the three toggles and the wipe built by buildSettingsButtons.
     */
    private void renderSettings(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235;
        int infoTop = panelY + 50;
        int infoRight = panelX + 410;
        int infoBottom = panelY + 230;
        int textX = infoLeft + 10;
        int maxWidth = infoRight - textX - 8;

        graphics.m_280614_(f_96547_, ui("Settings"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Visual settings"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_WARN);
        drawStatusLine(graphics, "White particles removes", textX, infoTop + 37, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "END ROD and FLASH effects", textX, infoTop + 51, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Lightning strikes controls", textX, infoTop + 79, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "visual lightning only", textX, infoTop + 93, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Fusion aura controls the", textX, infoTop + 121, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "constant ascended aura", textX, infoTop + 135, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Reset Sunny data clears", textX, infoTop + 159, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "slots stories and local unlocks", textX, infoTop + 173, maxWidth, COLOR_MUTED);
    }

    /**
     * Recomputes the match list and selection on every draw for the summary: match count and page,
     * the selected item's name and id, the clamped preview count, and its XP cost from
     * AdminItemXpCosts with the configured mod item base. ClientItemHistory entries follow, with
     * count and id for successes and the status text otherwise.
     */
    private void renderItems(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 48, infoRight = panelX + 410, infoBottom = panelY + 230;
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        graphics.m_280614_(f_96547_, ui("Item search"), panelX + 20, panelY + 15, COLOR_TEXT, false);
        List<ResourceLocation> matches = matchingItemIds(); int pages = Math.max(1, (matches.size() + 4) / 5);
        drawStatusLine(graphics, matches.size() + " matches" + (pages > 1 ? "  Page " + (itemSearchPage + 1) + "/" + pages : ""), panelX + 20, panelY + 200, 191, COLOR_MUTED);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Selected item"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_ACCENT);
        ResourceLocation selectedId = selectedItemId(); Item selectedItem = selectedId == null ? null : itemForId(selectedId);
        // Uses previewItemCount so drawing never rewrites the stored count.
        int previewCount = previewItemCount();
        // Cost is 0 when nothing resolves, which also shows the cost line in the good color.
        int cost = selectedItem == null ? 0 : AdminItemXpCosts.cost(selectedItem, selectedId, previewCount,
                ClientItemXpConfig.modItemCost());
        drawStatusLine(graphics, selectedItem == null ? "No item selected" : itemDisplayName(selectedItem), textX, infoTop + 30, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, selectedId == null ? "Search for an item" : selectedId.toString(), textX, infoTop + 44, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, previewCount + "x selected", textX, infoTop + 61, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Survival cost " + cost + " XP", textX, infoTop + 75, maxWidth,
                cost > 0 ? COLOR_WARN : COLOR_GOOD);
        drawStatusLine(graphics, "Click a result to lock exact id", textX, infoTop + 87, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Mod item base: " + ClientItemXpConfig.modItemCost() + " XP",
                textX, infoTop + 101, maxWidth, -3236609);
        List<ClientItemHistory.Entry> history = ClientItemHistory.entries();
        for (int line = 0; line < history.size() && infoTop + 124 + line * 14 <= infoBottom; line++) {
            ClientItemHistory.Entry entry = history.get(line);
            drawStatusLine(graphics, entry.success() ? entry.count() + "x " + entry.itemId() : entry.status(),
                    textX, infoTop + 115 + line * 14, maxWidth, entry.success() ? COLOR_GOOD : COLOR_WARN);
        }
    }

    /**
     * Draws the picker title, an empty-list message, or a page counter that appears only with more
     * than ten players.
     */
    private void renderItemTargetPicker(GuiGraphics graphics, int panelX, int panelY) {
        graphics.m_280653_(f_96547_, ui("Choose item target"), panelX + 215, panelY + 34, COLOR_TEXT);
        List<PlayerInfo> players = onlinePlayers();
        if (players.isEmpty()) graphics.m_280653_(f_96547_, ui("No players are online"), panelX + 215, panelY + 112, COLOR_WARN);
        else if (players.size() > 10) {
            int pages = (players.size() + 9) / 10;
            graphics.m_280653_(f_96547_, Component.m_237113_("Page " + (itemPickerPage + 1) + " of " + pages), panelX + 215, panelY + 190, COLOR_MUTED);
        }
    }

    /**
     * Fixed text card describing the presets, with a heading above the slot buttons.
     */
    private void renderPresets(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 50, infoRight = panelX + 410, infoBottom = panelY + 230;
        int textX = infoLeft + 10, maxWidth = infoRight - textX - 8;
        graphics.m_280614_(f_96547_, ui("Presets"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("One click setups"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_WARN);
        drawStatusLine(graphics, "Safe testing keeps chaos off", textX, infoTop + 36, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Friend troll uses safe scares", textX, infoTop + 56, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Full chaos sets hostile storm", textX, infoTop + 76, maxWidth, -34953);
        graphics.m_280653_(f_96547_, ui("Custom slots"), (infoLeft + infoRight) / 2, infoTop + 94, COLOR_ACCENT);
    }

    /**
     * Fixed text card, with a second heading placed above the scene preset buttons.
     */
    private void renderCinematics(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 50, infoRight = panelX + 410, infoBottom = panelY + 230;
        int textX = infoLeft + 10, maxWidth = infoRight - textX - 8;
        graphics.m_280614_(f_96547_, ui("Event Director"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Scene controls"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_ACCENT);
        drawStatusLine(graphics, "Countdowns set karma and mood", textX, infoTop + 32, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "Summon demon uses nearest Verity", textX, infoTop + 50, maxWidth, -34953);
        drawStatusLine(graphics, "Storm and blackout are server side", textX, infoTop + 68, maxWidth, COLOR_TEXT);
        graphics.m_280653_(f_96547_, ui("Scene presets"), (infoLeft + infoRight) / 2, infoTop + 86, -3236609);
    }

    /**
     * Labels for the story boxes and two hint lines; the boxes themselves come from
     * buildStoryEditor.
     */
    private void renderStoryEditor(GuiGraphics graphics, int panelX, int panelY) {
        graphics.m_280614_(f_96547_, ui("Story Lines"), panelX + 24, panelY + 38, COLOR_TEXT, false);
        graphics.m_280614_(f_96547_, ui("Day"), panelX + 24, panelY + 54, COLOR_MUTED, false);
        graphics.m_280614_(f_96547_, ui("Message"), panelX + 24, panelY + 96, COLOR_MUTED, false);
        drawStatusLine(graphics, "Verity will say it once at a random time that day", panelX + 105, panelY + 69, 285, COLOR_ACCENT);
        drawStatusLine(graphics, "Use /sunny story list to see every saved line", panelX + 24, panelY + 232, 366, COLOR_MUTED);
    }

    /**
     * Fixed text card describing each mood button.
     */
    private void renderMoods(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 50, infoRight = panelX + 410, infoBottom = panelY + 230;
        int textX = infoLeft + 10, maxWidth = infoRight - textX - 8;
        graphics.m_280614_(f_96547_, ui("Moods"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Personality profiles"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_WARN);
        drawStatusLine(graphics, "Normal restores regular talk", textX, infoTop + 36, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Friendly calms attacks", textX, infoTop + 56, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Creepy changes face and karma", textX, infoTop + 76, maxWidth, -3236609);
        drawStatusLine(graphics, "Angry sets hostile mood", textX, infoTop + 96, maxWidth, -34953);
        drawStatusLine(graphics, "Silent mutes AI and TTS", textX, infoTop + 116, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Observer just watches", textX, infoTop + 136, maxWidth, COLOR_ACCENT);
    }

    /**
     * Fixed text card describing the pack and deliver steps.
     */
    private void renderDelivery(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235;
        int infoTop = panelY + 50;
        int infoRight = panelX + 410;
        int infoBottom = panelY + 230;
        int textX = infoLeft + 10;
        int maxWidth = infoRight - textX - 8;

        graphics.m_280614_(f_96547_, ui("Delivery"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("How delivery works"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_WARN);
        drawStatusLine(graphics, "Pack the selected Verity", textX, infoTop + 37, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "in his original box", textX, infoTop + 51, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Send the closed box", textX, infoTop + 79, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "to the closest doorway", textX, infoTop + 93, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Open it with right click", textX, infoTop + 121, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "when you are ready", textX, infoTop + 135, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "The same Verity comes out", textX, infoTop + 161, maxWidth, COLOR_GOOD);
    }

    /**
     * Only the fusion line depends on state, read from the local player's ascension state and
     * shown in the good color when fused; the rest is fixed text.
     */
    private void renderAscended(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 47, infoRight = panelX + 410, infoBottom = panelY + 232;
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        graphics.m_280614_(f_96547_, ui("Ascended powers"), panelX + 20, panelY + 35, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Absolute Verity"), (infoLeft + infoRight) / 2, infoTop + 9, -10166);
        ClientAscensionState.State state = f_96541_ != null && f_96541_.f_91074_ != null
                ? ClientAscensionState.get(f_96541_.f_91074_.m_20148_()) : null;
        drawStatusLine(graphics, state != null && state.fused() ? "Fusion: Stable" : "Fusion: Required", textX,
                infoTop + 29, maxWidth, state != null && state.fused() ? COLOR_GOOD : COLOR_WARN);
        drawStatusLine(graphics, "Immortal and void safe", textX, infoTop + 49, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Creative flight: automatic", textX, infoTop + 63, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Every melee hit: fatal", textX, infoTop + 77, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Z Gaze    J Stop Time", textX, infoTop + 101, maxWidth, -10166);
        drawStatusLine(graphics, "N Break    M Darkness", textX, infoTop + 115, maxWidth, -3236609);
        drawStatusLine(graphics, "U Storm    L Teleport", textX, infoTop + 129, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "P Absolute Fusion", textX, infoTop + 143, maxWidth, COLOR_ACCENT);
        drawStatusLine(graphics, "Ultimate radius: 64 blocks", textX, infoTop + 163, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "Squad guards and pets safe", textX, infoTop + 177, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Start again to remove fusion", textX, infoTop + 191, maxWidth, COLOR_MUTED);
    }

    /**
     * Fixed text card with MOD_VERSION in its header.
     */
    private void renderAbout(GuiGraphics graphics, int panelX, int panelY) {
        int left = panelX + 20, top = panelY + 45, right = panelX + 410, bottom = panelY + 230;
        int textX = left + 12, maxWidth = right - left - 24;
        graphics.m_280614_(f_96547_, ui("About"), panelX + 20, panelY + 35, COLOR_TEXT, false);
        graphics.m_280509_(left, top, right, bottom, COLOR_CARD);
        graphics.m_280637_(left, top, right - left, bottom - top, COLOR_BORDER);
        graphics.m_280653_(f_96547_, Component.m_237113_("Sunny's OP Panel  v" + MOD_VERSION), (left + right) / 2, top + 12, -10166);
        drawStatusLine(graphics, "Unofficial admin add on for Verity JE", textX, top + 40, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Made by panelmaker", textX, top + 58, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Requires Verity JE", textX, top + 82, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "Built for Verity JE 6.x", textX, top + 100, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Network protocol 37", textX, top + 118, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Use on private worlds or servers", textX, top + 136, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Thanks to the Verity community", textX, top + 158, maxWidth, -3236609);
        drawStatusLine(graphics, "Backup before wild experiments", textX, top + 176, maxWidth, COLOR_GOOD);
    }

    /**
     * Fixed text card explaining the recovery buttons on this tab.
     */
    private void renderUtilities(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 50, infoRight = panelX + 410, infoBottom = panelY + 230;
        int textX = infoLeft + 10, maxWidth = infoRight - textX - 8;
        graphics.m_280614_(f_96547_, ui("Utilities"), panelX + 20, panelY + 35, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Safety and recovery"), (infoLeft + infoRight) / 2, infoTop + 9, COLOR_TEXT);
        drawStatusLine(graphics, "Emergency reset", textX, infoTop + 29, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "restores online players and", textX, infoTop + 41, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "clears temporary entities", textX, infoTop + 53, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "targets sounds and events", textX, infoTop + 65, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Reset every setting", textX, infoTop + 86, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "also resets bodyguards", textX, infoTop + 98, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "squad and appearance", textX, infoTop + 110, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "No world files or normal", textX, infoTop + 137, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Verity are deleted", textX, infoTop + 149, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "OP permission required", textX, infoTop + 163, maxWidth, COLOR_MUTED);
    }

    /**
     * Shows morphSelectedName and fixed key hints for the morph controls.
     */
    private void renderMorph(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 48, infoRight = panelX + 410, infoBottom = panelY + 228;
        graphics.m_280614_(f_96547_, ui("Morph"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Dual body controls"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_ACCENT);
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        drawStatusLine(graphics, "Selected: " + morphSelectedName, textX, infoTop + 32, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Tap R: Switch body", textX, infoTop + 58, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Hold R: End monster form", textX, infoTop + 76, maxWidth, COLOR_WARN);
        drawStatusLine(graphics, "B: Smash nearby blocks", textX, infoTop + 94, maxWidth, -3236609);
        drawStatusLine(graphics, "G: Darkness    K: Kick", textX, infoTop + 112, maxWidth, -34953);
        drawStatusLine(graphics, "F: Pounce    C: Roar", textX, infoTop + 138, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "H: Hunt    V: Grab", textX, infoTop + 152, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "X: Vision    Space: Climb", textX, infoTop + 166, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Ascension moved to its tab", textX, infoTop + 182, maxWidth, COLOR_GOOD);
    }

    /**
     * Draws the picker title, an empty-list message, or a page counter that appears only with more
     * than ten players.
     */
    private void renderMorphPlayerPicker(GuiGraphics graphics, int panelX, int panelY) {
        graphics.m_280653_(f_96547_, ui("Choose a player"), panelX + 215, panelY + 34, COLOR_TEXT);
        List<PlayerInfo> players = onlinePlayers();
        if (players.isEmpty()) graphics.m_280653_(f_96547_, ui("No players are online"), panelX + 215, panelY + 112, COLOR_WARN);
        else if (players.size() > 10) {
            int pages = (players.size() + 9) / 10;
            graphics.m_280653_(f_96547_, Component.m_237113_("Page " + (morphPickerPage + 1) + " of " + pages), panelX + 215, panelY + 190, COLOR_MUTED);
        }
    }

    /**
     * Besides the picker title and paging text, adds a hint line when entityId is negative.
     */
    private void renderAscensionPlayerPicker(GuiGraphics graphics, int panelX, int panelY) {
        graphics.m_280653_(f_96547_, ui("Choose who ascends"), panelX + 215, panelY + 34, COLOR_TEXT);
        List<PlayerInfo> players = onlinePlayers();
        if (players.isEmpty()) graphics.m_280653_(f_96547_, ui("No players are online"), panelX + 215, panelY + 112, COLOR_WARN);
        else if (players.size() > 10) {
            int pages = (players.size() + 9) / 10;
            graphics.m_280653_(f_96547_, Component.m_237113_("Page " + (ascensionPickerPage + 1) + " of " + pages), panelX + 215, panelY + 190, COLOR_MUTED);
        }
        if (entityId < 0) graphics.m_280653_(f_96547_, ui("Normal players still need a selected Verity"), panelX + 215, panelY + 214, COLOR_MUTED);
    }

    /**
     * Every line comes from the latest bodyguard status snapshot, which the polling in m_86600_
     * refreshes while this tab is open.
     */
    private void renderBodyguards(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 48, infoRight = panelX + 410, infoBottom = panelY + 228;
        graphics.m_280614_(f_96547_, ui("Bodyguards"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Current setup"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_TEXT);
        BodyguardStatusSnapshot status = ClientBodyguardStatus.current();
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        drawStatusLine(graphics, "Alive: " + status.aliveCount() + " of " + status.desiredCount(), textX, infoTop + 30, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Mode: " + status.mode().displayName(), textX, infoTop + 44, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Formation: " + status.formation().displayName(), textX, infoTop + 58, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Range: " + status.range().description(), textX, infoTop + 72, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Movement: " + (status.hold() ? "Holding" : "Following"), textX, infoTop + 86, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Power: " + (status.superMode() ? "Super" : "Standard"), textX, infoTop + 100, maxWidth, status.superMode() ? -43691 : COLOR_MUTED);
        drawStatusLine(graphics, healthText("Guard 1", status.healthOne(), status.maxHealthOne()), textX, infoTop + 116, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Target: " + status.targetOne(), textX, infoTop + 130, maxWidth, -3236609);
        drawStatusLine(graphics, healthText("Guard 2", status.healthTwo(), status.maxHealthTwo()), textX, infoTop + 148, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Target: " + status.targetTwo(), textX, infoTop + 162, maxWidth, -3236609);
    }

    /**
     * Shows the local tint, then tries to show the controlled entity's face: a VerityEntity draws
     * its own texture and variant; another entity whose morph state has the form VERITY draws the
     * texture built from its face name; any other morph state reads Monster Form; otherwise the
     * face stays Unavailable. The lines below come from the status snapshot.
     */
    private void renderAppearance(GuiGraphics graphics, int panelX, int panelY) {
        int previewLeft = panelX + 235, previewTop = panelY + 48, previewRight = panelX + 410, previewBottom = panelY + 228;
        graphics.m_280614_(f_96547_, ui("Appearance"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(previewLeft, previewTop, previewRight, previewBottom, COLOR_CARD);
        graphics.m_280637_(previewLeft, previewTop, previewRight - previewLeft, previewBottom - previewTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, Component.m_237113_("Tint: " + VerityTint.current() + " (local)"), (previewLeft + previewRight) / 2, previewTop + 10, COLOR_TEXT);
        BodyguardStatusSnapshot status = ClientBodyguardStatus.current();
        String currentFace = "Unavailable";
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            Entity target = f_96541_.f_91073_.m_6815_(entityId);
            if (target instanceof VerityEntity verity) {
                int faceSize = 96, faceX = (previewLeft + previewRight - faceSize) / 2, faceY = previewTop + 25;
                graphics.m_280411_(verity.getTextureRL(), faceX, faceY, faceSize, faceSize, 320.0F, 340.0F, 384, 384, 1024, 1024);
                currentFace = verity.getVariant();
            } else if (target != null) {
                ClientMorphState.State morph = ClientMorphState.get(target.m_20148_());
                if (morph != null && "VERITY".equals(morph.form())) {
                    int faceSize = 96, faceX = (previewLeft + previewRight - faceSize) / 2, faceY = previewTop + 25;
                    // The texture path is built from the face name, as textures/entity/<face>.png
                    // in the verity namespace.
                    ResourceLocation texture = new ResourceLocation("verity", "textures/entity/" + morph.face() + ".png");
                    graphics.m_280411_(texture, faceX, faceY, faceSize, faceSize, 320.0F, 340.0F, 384, 384, 1024, 1024);
                    currentFace = morph.face();
                } else if (morph != null) currentFace = "Monster Form";
            }
        }
        int textX = previewLeft + 10, maxWidth = previewRight - previewLeft - 20;
        drawStatusLine(graphics, "Face: " + currentFace, textX, previewTop + 126, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Companion: " + status.headFace(), textX, previewTop + 140, maxWidth, -3236609);
        drawStatusLine(graphics, "Particles: " + status.particleColor().displayName(), textX, previewTop + 154, maxWidth, -34953);
        drawStatusLine(graphics, "Glow: " + onOff(status.bodyguardGlow()), textX, previewTop + 168, maxWidth,
                status.bodyguardGlow() ? -137 : COLOR_MUTED);
    }

    /**
     * Every line comes from the status snapshot; the Orders line is derived by tacticsOrder.
     */
    private void renderTactics(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 48, infoRight = panelX + 410, infoBottom = panelY + 228;
        graphics.m_280614_(f_96547_, ui("Tactical"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Current orders"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_TEXT);
        BodyguardStatusSnapshot status = ClientBodyguardStatus.current();
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        drawStatusLine(graphics, "Priority: " + status.priority().displayName(), textX, infoTop + 30, maxWidth, -3236609);
        drawStatusLine(graphics, "Guard area: " + onOff(status.protectArea()), textX, infoTop + 46, maxWidth,
                status.protectArea() ? -13227 : COLOR_MUTED);
        drawStatusLine(graphics, "Position: " + status.areaPosition(), textX, infoTop + 62, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Rescue me: " + onOff(status.rescueOwner()), textX, infoTop + 78, maxWidth,
                status.rescueOwner() ? COLOR_GOOD : COLOR_MUTED);
        drawStatusLine(graphics, "Super effects: " + onOff(status.superEffects()), textX, infoTop + 94, maxWidth,
                status.superEffects() ? -43691 : COLOR_MUTED);
        drawStatusLine(graphics, "Orders: " + tacticsOrder(status), textX, infoTop + 110, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "Mode: " + status.mode().displayName(), textX, infoTop + 126, maxWidth, COLOR_MUTED);
        drawStatusLine(graphics, "Guard 1: " + status.targetOne(), textX, infoTop + 144, maxWidth, -3236609);
        drawStatusLine(graphics, "Guard 2: " + status.targetTwo(), textX, infoTop + 160, maxWidth, -3236609);
    }

    /**
     * Shows the allies string and guard assignments from the status snapshot.
     */
    private void renderSquad(GuiGraphics graphics, int panelX, int panelY) {
        int infoLeft = panelX + 235, infoTop = panelY + 48, infoRight = panelX + 410, infoBottom = panelY + 228;
        graphics.m_280614_(f_96547_, ui("Squad"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        graphics.m_280509_(infoLeft, infoTop, infoRight, infoBottom, COLOR_CARD);
        graphics.m_280637_(infoLeft, infoTop, infoRight - infoLeft, infoBottom - infoTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Your squad"), (infoLeft + infoRight) / 2, infoTop + 10, COLOR_TEXT);
        BodyguardStatusSnapshot status = ClientBodyguardStatus.current();
        int textX = infoLeft + 10, maxWidth = infoRight - infoLeft - 20;
        drawStatusLine(graphics, "Allies: " + status.allies(), textX, infoTop + 32, maxWidth, COLOR_GOOD);
        drawStatusLine(graphics, "Protection: " + onOff(status.protectAllies()), textX, infoTop + 52, maxWidth,
                status.protectAllies() ? COLOR_GOOD : COLOR_MUTED);
        drawStatusLine(graphics, "Ally orders: " + onOff(status.allyCommands()), textX, infoTop + 70, maxWidth,
                status.allyCommands() ? COLOR_GOOD : COLOR_MUTED);
        drawStatusLine(graphics, "Guard 1: " + status.guardOneAssignment(), textX, infoTop + 94, maxWidth, -3236609);
        drawStatusLine(graphics, "Guard 2: " + status.guardTwoAssignment(), textX, infoTop + 112, maxWidth, -3236609);
        drawStatusLine(graphics, "Assigned guards follow allies", textX, infoTop + 140, maxWidth, COLOR_TEXT);
        drawStatusLine(graphics, "across dimensions", textX, infoTop + 154, maxWidth, COLOR_TEXT);
    }

    /**
     * A switch expression with no default must cover every SquadPlayerAction constant, so these
     * four cases are the whole enum.
     */
    private void renderSquadPlayerPicker(GuiGraphics graphics, int panelX, int panelY) {
        String title = switch (squadSelectionAction) {
            case ADD -> "Choose a player to add";
            case REMOVE -> "Choose an ally to remove";
            case ASSIGN_GUARD_ONE -> "Choose an ally for guard 1";
            case ASSIGN_GUARD_TWO -> "Choose an ally for guard 2";
        };
        graphics.m_280653_(f_96547_, ui(title), panelX + 215, panelY + 34, COLOR_TEXT);
        List<PlayerInfo> players = squadPickerPlayers();
        if (players.isEmpty()) {
            // The empty message depends on the action, because ADD lists non-allies while the
            // others list allies.
            String message = squadSelectionAction == SquadPlayerAction.ADD
                    ? "No other players are available" : "No squad allies are online";
            graphics.m_280653_(f_96547_, ui(message), panelX + 215, panelY + 112, COLOR_WARN);
        } else if (players.size() > 10) {
            int pages = (players.size() + 9) / 10;
            graphics.m_280653_(f_96547_, Component.m_237113_("Page " + (squadPickerPage + 1)
                    + " of " + pages), panelX + 215, panelY + 190, COLOR_MUTED);
        }
    }

    private String onOff(boolean enabled) { return enabled ? "On" : "Off"; }

    /**
     * Cease-fire ticks are rounded up to whole seconds: 41 ticks give (41 + 19) / 20 = 3, and 20
     * give 1. Without a cease-fire, any guard target other than "None" reads Engaging, otherwise
     * Automatic.
     */
    private String tacticsOrder(BodyguardStatusSnapshot status) {
        if (status.ceaseFireTicks() > 0) {
            return "Standing down for " + ((status.ceaseFireTicks() + 19) / 20) + " seconds";
        }
        if (!"None".equals(status.targetOne()) || !"None".equals(status.targetTwo())) return "Engaging";
        return "Automatic";
    }

    /**
     * A max health of zero or less means the guard is not summoned. Otherwise health is rounded
     * and kept at 0 or more, so 13.6 of 20 reads "14 of 20 health".
     */
    private String healthText(String label, float health, float maxHealth) {
        if (maxHealth <= 0.0F) return label + ": Not summoned";
        return label + ": " + Math.max(0, Math.round(health)) + " of " + Math.round(maxHealth) + " health";
    }

    /**
     * Translates the text, then cuts it to maxWidth, so long translations are truncated rather
     * than wrapped.
     */
    private void drawStatusLine(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(tr(text), maxWidth), x, y, color, false);
    }

    /**
     * Draws the locked card instead of the overview when Behavior is locked, matching rebuildMenu,
     * which then adds no controls. Otherwise it shows the face as renderAppearance does, with
     * extra messages: Monster form for a non-VERITY morph, Target unavailable when there is no
     * morph state or no entity, and a missing notice with a Recover hint when entityId is negative
     * and no entity is found.
     */
    private void renderBehavior(GuiGraphics graphics, int panelX, int panelY, int mouseX, int mouseY) {
        int overviewLeft = panelX + 235, overviewTop = panelY + 48, overviewRight = panelX + 410, overviewBottom = panelY + 184;
        graphics.m_280614_(f_96547_, ui("Behavior"), panelX + 20, panelY + 39, COLOR_TEXT, false);
        if (!hasTabAccess(0)) {
            renderLockedUnlockCard(graphics, panelX, panelY, SurvivalUnlock.BEHAVIOR);
            return;
        }
        graphics.m_280509_(overviewLeft, overviewTop, overviewRight, overviewBottom, COLOR_CARD);
        graphics.m_280637_(overviewLeft, overviewTop, overviewRight - overviewLeft, overviewBottom - overviewTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Selected Verity"), (overviewLeft + overviewRight) / 2, overviewTop + 8, COLOR_TEXT);
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            Entity target = f_96541_.f_91073_.m_6815_(entityId);
            if (target instanceof VerityEntity verity) {
                int faceSize = 96, faceX = (overviewLeft + overviewRight - faceSize) / 2, faceY = overviewTop + 24;
                graphics.m_280411_(verity.getTextureRL(), faceX, faceY, faceSize, faceSize, 320.0F, 340.0F, 384, 384, 1024, 1024);
                graphics.m_280653_(f_96547_, Component.m_237113_("Face: " + verity.getVariant()), (overviewLeft + overviewRight) / 2, overviewBottom - 13, COLOR_MUTED);
            }
            else if (target != null) {
                ClientMorphState.State morph = ClientMorphState.get(target.m_20148_());
                if (morph != null && "VERITY".equals(morph.form())) {
                    int faceSize = 96, faceX = (overviewLeft + overviewRight - faceSize) / 2, faceY = overviewTop + 24;
                    ResourceLocation texture = new ResourceLocation("verity", "textures/entity/" + morph.face() + ".png");
                    graphics.m_280411_(texture, faceX, faceY, faceSize, faceSize, 320.0F, 340.0F, 384, 384, 1024, 1024);
                    graphics.m_280653_(f_96547_, Component.m_237113_("Face: " + morph.face()), (overviewLeft + overviewRight) / 2, overviewBottom - 13, COLOR_MUTED);
                } else if (morph != null) graphics.m_280653_(f_96547_, ui("Monster form"), (overviewLeft + overviewRight) / 2, overviewTop + 68, -43691);
                else graphics.m_280653_(f_96547_, ui("Target unavailable"), (overviewLeft + overviewRight) / 2, overviewTop + 68, -34953);
            }
            else if (entityId < 0) {
                graphics.m_280653_(f_96547_, ui("Verity is missing"), (overviewLeft + overviewRight) / 2, overviewTop + 62, -34953);
                graphics.m_280653_(f_96547_, ui("Use Recover below"), (overviewLeft + overviewRight) / 2, overviewTop + 76, COLOR_MUTED);
            }
            else graphics.m_280653_(f_96547_, ui("Target unavailable"), (overviewLeft + overviewRight) / 2, overviewTop + 68, -34953);
        }
    }

    /**
     * Full-width card naming the unlock, its redeem item and its cost; an XP cost of 0 or less
     * reads free, otherwise the cost is shown in levels.
     */
    private void renderLockedUnlockCard(GuiGraphics graphics, int panelX, int panelY,
            SurvivalUnlock unlock) {
        int cardLeft = panelX + 20, cardTop = panelY + 58, cardRight = panelX + 410, cardBottom = panelY + 220;
        int centerX = (cardLeft + cardRight) / 2;
        graphics.m_280509_(cardLeft, cardTop, cardRight, cardBottom, COLOR_CARD);
        graphics.m_280637_(cardLeft, cardTop, cardRight - cardLeft, cardBottom - cardTop, COLOR_BORDER);
        graphics.m_280653_(f_96547_, ui("Survival unlock required"), centerX, cardTop + 20, COLOR_ACCENT);
        graphics.m_280653_(f_96547_, Component.m_237113_(unlock.displayName()), centerX, cardTop + 43, COLOR_TEXT);
        graphics.m_280653_(f_96547_, Component.m_237113_(unlock.description()), centerX, cardTop + 63, COLOR_MUTED);
        graphics.m_280653_(f_96547_, Component.m_237113_("Redeem: " + unlock.itemDisplayName()),
                centerX, cardTop + 91, COLOR_WARN);
        graphics.m_280653_(f_96547_, Component.m_237113_(
                unlock.xpCost() > 0 ? "XP cost: " + unlock.xpCost() + " levels" : "XP cost: free"),
                centerX, cardTop + 110, COLOR_MUTED);
        graphics.m_280653_(f_96547_, ui("OP players bypass survival unlocks"), centerX, cardTop + 138, COLOR_GOOD);
    }

    @Override public boolean m_7043_() { return false; }
}
