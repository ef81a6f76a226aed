// Stand-in for the game itself (Minecraft with Forge, single-player): builds the integrated world, loads the mod, and lets a person play it from the terminal.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import varmite.verity.VerityMod;
import varmite.verity.entity.ModEntities;
import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.llm.AiManager;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.network.PlayTtsPayload;

import cyvora.VerityUnlimitedItems;

public final class HostConsole {
    private static final EntityType<PathfinderMob> ZOMBIE =
            new EntityType<>(new ResourceLocation("zombie"), (type, level) -> new PathfinderMob(type, level) { });

    private static final String HELP = "[host] Unknown input. Verbs: /<command>, say <text>, key <name>, press <code>, screen,"
            + " click <label>, type <text>, slide <0..1>, close, tick [n], summon <verity|demon|zombie|player NAME> [x y z],"
            + " look <id>, give <item> [n], use, interact <id>, hit <id> <amount> [by <id>], respawn, setblock <x y z> <block>,"
            + " hud, difficulty <name>, op on|off, xp <levels>, state, quit";

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final Minecraft client;
    public final LocalPlayer local;
    public final IEventBus modBus;
    public ServerPlayer sunny;
    public VerityEntity verity;
    private final PrintStream out;
    private final Connection connection = new Connection("local");
    private final Map<Player, Integer> printedChat = new HashMap<>();
    private final Map<Player, Integer> printedActionBar = new HashMap<>();
    private int printedRequests;

    /** Boots the world as DESIGN.md describes it, printing what players are told to out. */
    public HostConsole(PrintStream out) {
        this.out = out;
        File gameDir = new File(System.getProperty("sunny.gameDir", "run"));
        gameDir.mkdirs();
        FMLEnvironment.dist = Dist.CLIENT;
        server.setDifficulty(Difficulty.NORMAL);
        level = server.m_129783_();
        sunny = newPlayer("Sunny", UUID.nameUUIDFromBytes("OfflinePlayer:Sunny".getBytes(StandardCharsets.UTF_8)));
        sunny.permissionLevel = 2;
        new ServerGamePacketListenerImpl(server, connection, sunny);
        SimpleChannel.localServerPlayer = () -> sunny;

        client = new Minecraft(gameDir);
        client.f_91073_ = new ClientLevel(level.entities());
        local = new LocalPlayer(client.f_91073_, sunny.m_36316_());
        local.m_20234_(sunny.m_19879_());
        local.permissionLevel = 2;
        client.f_91074_ = local;
        client.setConnection(new ClientPacketListener(client, connection));
        syncLocalPlayer();

        ModLoader.load(VerityMod.class);
        modBus = ModLoader.load(VerityUnlimitedItems.class);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        modBus.post(new RegisterKeyMappingsEvent(client.f_91066_));
        modBus.post(new EntityRenderersEvent.AddLayers(Map.of("default", new PlayerRenderer(), "slim", new PlayerRenderer())));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sunny));

        verity = spawnVerity(0.0D, 64.0D, 2.0D);
        client.f_91077_ = new EntityHitResult(verity);
        tick(1);
    }

    public static void main(String[] args) throws IOException {
        HostConsole console = new HostConsole(System.out);
        System.out.println("Sunny's OP Panel host console. Sunny (op) stands at 0 64 0; Verity #" + console.verity.m_19879_()
                + " is two blocks ahead. Type a command, or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.run(line)) break;
        }
    }

    private ServerPlayer newPlayer(String name, UUID id) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        player.m_6034_(0.0D, 64.0D, 0.0D);
        server.m_6846_().add(player);
        return player;
    }

    private VerityEntity spawnVerity(double x, double y, double z) {
        VerityEntity entity = ModEntities.VERITY_ENTITY.get().m_20615_(level);
        entity.setOwnerUUID(sunny.m_20148_());
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    /** Runs one input line; false after quit. */
    public boolean run(String line) {
        String input = line.strip();
        if (input.isEmpty() || input.startsWith("#")) return true;
        String[] words = input.split("\\s+");
        String rest = input.contains(" ") ? input.substring(input.indexOf(' ') + 1).strip() : "";
        try {
            switch (words[0]) {
                case "quit" -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sunny));
                    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
                    flush();
                    return false;
                }
                case "say" -> say(rest);
                case "key" -> key(rest);
                // Only posts InputEvent.Key, and no KeyMapping changes state; in the game, one
                // real key press does both.
                case "press" -> MinecraftForge.EVENT_BUS.post(new InputEvent.Key(Integer.parseInt(rest), 1));
                case "screen" -> printScreen();
                case "click" -> click(rest);
                case "type" -> type(rest);
                case "slide" -> slide(Double.parseDouble(rest));
                case "close" -> {
                    if (client.f_91080_ != null) client.f_91080_.m_7379_();
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "summon" -> summon(words);
                case "look" -> look(entity(words[1]));
                case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "use" -> use();
                case "interact" -> interact(entity(words[1]));
                case "hit" -> hit(words);
                case "respawn" -> respawn();
                case "setblock" -> setBlock(words);
                case "hud" -> hud();
                case "difficulty" -> server.setDifficulty(Difficulty.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "op" -> setOp("on".equals(words[1]));
                case "xp" -> {
                    sunny.f_36078_ = Integer.parseInt(words[1]);
                    local.f_36078_ = sunny.f_36078_;
                }
                case "state" -> state();
                default -> {
                    if (input.startsWith("/")) server.m_129892_().m_230957_(sunny.m_20203_(), input.substring(1));
                    else out.println(HELP);
                }
            }
        } catch (RuntimeException exception) {
            out.println("[host] " + exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
        flush();
        return true;
    }

    /** Runs n game ticks: the server side, then the client side, as the integrated game does. */
    public void tick(int n) {
        // Server and client work alternate on this one thread, one tick each per loop. In the
        // game, the integrated server ticks on its own thread, not in lockstep with the client.
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.tick();
            for (Entity entity : new ArrayList<>(level.entities())) {
                if (entity.m_213877_()) continue;
                if (entity instanceof Player player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                entity.m_8119_();
                if (entity instanceof Player player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            SimpleChannel.runServerWork();
            dropDisconnected();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));

            syncLocalPlayer();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            SimpleChannel.runClientWork();
            if (client.f_91080_ != null) client.f_91080_.m_86600_();
            client.m_91106_().tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    // A player the server disconnected logs out and leaves the world, as the game's connection tick does.
    private void dropDisconnected() {
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            if (player.f_8906_ == null || player.f_8906_.disconnectReason == null) continue;
            flush();
            out.println("[host] " + player.m_36316_().getName() + " was disconnected: " + player.f_8906_.disconnectReason.getString());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.m_6846_().m_11314_().remove(player);
            player.m_146870_();
            level.entities().remove(player);
        }
    }

    // The client's player follows its server twin, as the game's position sync does.
    private void syncLocalPlayer() {
        local.m_7678_(sunny.m_20185_(), sunny.m_20186_(), sunny.m_20189_(), sunny.m_146908_(), sunny.m_146909_());
        local.f_36078_ = sunny.f_36078_;
        local.permissionLevel = sunny.permissionLevel;
    }

    /** Prints what players were told since the last flush. */
    public void flush() {
        for (Player player : players()) {
            printNew(player, player.chatLines, printedChat, "chat");
            printNew(player, player.actionBarLines, printedActionBar, "actionbar");
        }
        for (; printedRequests < AiManager.REQUESTS.size(); printedRequests++) {
            out.println("[verity ai] " + AiManager.REQUESTS.get(printedRequests).message());
        }
        for (PlayTtsPayload spoken : PlayTtsPayload.SPOKEN) out.println("[verity says] " + spoken.text());
        PlayTtsPayload.SPOKEN.clear();
        out.flush();
    }

    private List<Player> players() {
        List<Player> players = new ArrayList<>(server.m_6846_().m_11314_());
        players.add(local);
        return players;
    }

    private void printNew(Player player, List<String> lines, Map<Player, Integer> printed, String kind) {
        for (int i = printed.getOrDefault(player, 0); i < lines.size(); i++) {
            out.println("[" + kind + " " + player.m_36316_().getName() + "] " + lines.get(i));
        }
        printed.put(player, lines.size());
    }

    private void say(String text) {
        ServerChatEvent event = new ServerChatEvent(sunny, text);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_213846_(Component.m_237113_("<" + sunny.m_36316_().getName() + "> " + text));
        }
    }

    private void key(String name) {
        KeyMapping key = client.f_91066_.keyMappings().stream()
                .filter(mapping -> mapping.name().endsWith(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key mapping ends with " + name));
        // The mapping is pressed and held for one tick, then released for the next, but no
        // InputEvent.Key is posted, unlike a real key press.
        key.press();
        key.setDown(true);
        tick(1);
        key.setDown(false);
        tick(1);
    }

    private void printScreen() {
        Screen screen = client.f_91080_;
        if (screen == null) {
            out.println("[screen] none");
            return;
        }
        out.println("[screen] " + screen.getClass().getSimpleName() + ": " + screen.m_96636_().getString());
        for (AbstractWidget widget : screen.widgets()) {
            if (!widget.f_93624_) continue;
            out.println("[widget] " + widget.m_6035_().getString() + (widget.f_93623_ ? "" : " (inactive)"));
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0.0F);
        for (String text : graphics.text()) out.println("[text] " + text);
    }

    private void click(String label) {
        Screen screen = client.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        String wanted = label.toLowerCase(Locale.ROOT);
        for (AbstractWidget widget : new ArrayList<>(screen.widgets())) {
            if (!widget.f_93624_ || !widget.m_6035_().getString().toLowerCase(Locale.ROOT).contains(wanted)) continue;
            if (!widget.f_93623_) throw new IllegalStateException("\"" + widget.m_6035_().getString() + "\" is inactive");
            double x = widget.m_252754_() + widget.m_5711_() / 2.0D;
            double y = widget.m_252907_() + widget.m_93694_() / 2.0D;
            screen.m_6375_(x, y, 0);
            return;
        }
        throw new IllegalArgumentException("No visible widget says \"" + label + "\"");
    }

    private void type(String text) {
        Screen screen = client.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        EditBox box = null;
        for (AbstractWidget widget : screen.widgets()) {
            if (!(widget instanceof EditBox edit) || !edit.f_93624_) continue;
            if (box == null || edit.m_93696_()) box = edit;
        }
        if (box == null) throw new IllegalStateException("The screen has no edit box");
        // The whole text is set in one call, while in the game typing arrives as one character
        // event per key.
        box.m_94144_(text);
    }

    private void slide(double value) {
        Screen screen = client.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        for (AbstractWidget widget : screen.widgets()) {
            if (widget instanceof AbstractSliderButton slider && slider.f_93624_) {
                slider.setValue(Math.max(0.0D, Math.min(1.0D, value)));
                return;
            }
        }
        throw new IllegalStateException("The screen has no slider");
    }

    private void summon(String[] words) {
        int at = "player".equals(words[1]) ? 3 : 2;
        double x = words.length > at + 2 ? Double.parseDouble(words[at]) : sunny.m_20185_();
        double y = words.length > at + 2 ? Double.parseDouble(words[at + 1]) : sunny.m_20186_();
        double z = words.length > at + 2 ? Double.parseDouble(words[at + 2]) : sunny.m_20189_() + 2.0D;
        Entity entity = switch (words[1]) {
            case "verity" -> spawnVerity(x, y, z);
            case "demon" -> addEntity(ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(level), x, y, z);
            case "zombie" -> addEntity(ZOMBIE.m_20615_(level), x, y, z);
            case "player" -> {
                ServerPlayer player = newPlayer(words[2], UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[2]).getBytes(StandardCharsets.UTF_8)));
                player.m_6034_(x, y, z);
                new ServerGamePacketListenerImpl(server, new Connection(null), player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                yield player;
            }
            default -> throw new IllegalArgumentException("Can't summon " + words[1]);
        };
        out.println("[host] summoned " + describe(entity));
    }

    private Entity addEntity(Entity entity, double x, double y, double z) {
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    private Entity entity(String id) {
        Entity entity = level.m_6815_(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("No entity #" + id);
        return entity;
    }

    // The crosshair rests on the entity, and Sunny turns to face it.
    private void look(Entity target) {
        double dx = target.m_20185_() - sunny.m_20185_();
        double dy = target.m_20186_() + target.m_20206_() * 0.5D - sunny.m_20188_();
        double dz = target.m_20189_() - sunny.m_20189_();
        sunny.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        sunny.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        syncLocalPlayer();
        // The crosshair target is set directly, at any distance and through blocks; the game picks
        // it each frame from the camera, within reach.
        client.f_91077_ = new EntityHitResult(target);
    }

    private void give(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        if (!sunny.m_150109_().m_36054_(stack)) throw new IllegalStateException("Sunny's inventory is full");
        out.println("[host] gave Sunny " + count + " " + id);
    }

    // A block within reach under Sunny's gaze is right-clicked first (Forge's RightClickBlock), as the game does; then the held item is used.
    private void use() {
        Vec3 eye = sunny.m_146892_();
        Vec3 reach = eye.m_82549_(sunny.m_20154_().m_82541_().m_82490_(sunny.m_7500_() ? 5.0D : 4.5D));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sunny));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(sunny, InteractionHand.MAIN_HAND, hit.m_82425_(), hit.m_82434_());
            MinecraftForge.EVENT_BUS.post(event);
            if (event.isCanceled()) {
                out.println("[host] the right click on the block was handled by a listener");
                return;
            }
        }
        // Unlike the game, no block use or item use-on-block runs after an uncancelled block
        // click, and no RightClickItem event is posted. Only the main hand is tried, and the
        // returned stack is not put back into the hand.
        sunny.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(level, sunny, InteractionHand.MAIN_HAND);
    }

    private void interact(Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(sunny, InteractionHand.MAIN_HAND, target);
        MinecraftForge.EVENT_BUS.post(event);
        // Only the event is posted; when it is not cancelled, the entity's own interaction, which
        // the game would run next, does not happen.
        if (event.isCanceled()) out.println("[host] the interaction was handled by a listener");
    }

    // The entity is hurt as the game hurts it: hurt fires the attack, damage and death events.
    private void hit(String[] words) {
        if (!(entity(words[1]) instanceof LivingEntity target)) throw new IllegalArgumentException("Not a living entity");
        Entity attacker = words.length > 4 && "by".equals(words[3]) ? entity(words[4]) : null;
        DamageSource source = attacker == null ? new DamageSource("generic", null, null)
                : new DamageSource(attacker instanceof Player ? "player" : "mob", attacker, attacker);
        float before = target.m_21223_();
        if (!target.m_6469_(source, Float.parseFloat(words[2]))) out.println("[host] the attack on #" + target.m_19879_() + " was cancelled");
        else if (target.m_21223_() >= before) out.println("[host] #" + target.m_19879_() + " took no damage");
        else out.println("[host] #" + target.m_19879_() + " health " + target.m_21223_());
    }

    // Sunny dies and comes back as a new player entity at the spawn point.
    private void respawn() {
        ServerPlayer old = sunny;
        DamageSource source = new DamageSource("generic", null, null);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(old, source));
        old.m_146870_();
        level.entities().remove(old);
        server.m_6846_().m_11314_().remove(old);
        sunny = newPlayer(old.m_36316_().getName(), old.m_20148_());
        sunny.m_20234_(old.m_19879_());
        sunny.permissionLevel = old.permissionLevel;
        sunny.creative = old.creative;
        sunny.chatLines.addAll(old.chatLines);
        printedChat.put(sunny, printedChat.getOrDefault(old, 0));
        printedActionBar.put(sunny, 0);
        new ServerGamePacketListenerImpl(server, connection, sunny);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(sunny, old, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(sunny));
        syncLocalPlayer();
    }

    private void setBlock(String[] words) {
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        Block block = Blocks.byId().get(new ResourceLocation(words[4]));
        if (block == null) throw new IllegalArgumentException("Unknown block " + words[4]);
        level.m_7731_(pos, block.m_49966_(), 3);
    }

    private void hud() {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera(local)));
        List<String> world = client.m_91269_().m_110104_().text();
        for (String text : graphics.text()) out.println("[hud] " + text);
        for (String text : world) out.println("[marker] " + text);
        world.clear();
    }

    private void setOp(boolean op) {
        sunny.permissionLevel = op ? 2 : 0;
        syncLocalPlayer();
    }

    private void state() {
        for (Entity entity : level.entities()) {
            if (!entity.m_213877_()) out.println("[entity] " + describe(entity));
        }
        out.println("[sunny] xp " + sunny.f_36078_ + " levels, op level " + sunny.permissionLevel
                + (sunny.m_7500_() ? ", creative" : ""));
        List<ItemStack> items = sunny.m_150109_().f_35974_;
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).m_41619_()) out.println("[inventory " + slot + "] " + items.get(slot));
        }
    }

    private static String describe(Entity entity) {
        StringBuilder text = new StringBuilder("#" + entity.m_19879_() + " " + entity.m_6095_().id().m_135815_());
        if (entity instanceof Player player) text.append(" ").append(player.m_36316_().getName());
        else if (entity.m_7770_() != null) text.append(" \"").append(entity.m_7770_().getString()).append('"');
        if (entity instanceof VerityDemonEntity) text.append(" (demon)");
        text.append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        if (entity instanceof LivingEntity living) text.append(String.format(Locale.ROOT, " health %.1f", living.m_21223_()));
        if (!entity.m_19880_().isEmpty()) text.append(" tags ").append(entity.m_19880_());
        return text.toString();
    }
}
