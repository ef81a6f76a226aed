/*
 * Runs a server-side toolkit for players: bodyguard patrol routes, marked zones, a queue of timed
 * cinematics, saved companion profiles and backups, and global switches that open features to
 * non-OP players. Per-player routes, pending corners, profiles and timeline templates live in each
 * player's persistent data. Zones, queued timeline tasks, the event log and access flags live in
 * one Data object held in the overworld's saved-data storage. Panel actions enter through execute,
 * and OP editor requests enter through edit and editorState. Every 20 server ticks, serverTick
 * advances the timeline, drives patrols, sends markers, draws safe-zone outlines and fires armed
 * cinematic zones, while safeZones cancels qualifying attacks as they happen.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import cyvora.network.ControlNetwork;
import cyvora.network.WorldEditorStatePacket;
import cyvora.survival.SurvivalUnlocks;

/** Event-driven bodyguard patrols, world editor, cinematic scheduler and non-OP access toggles. */
@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class SunnyWorldTools {
    /**
     * Name of the single shared saved-data entry that Data.get resolves in the overworld's
     * storage.
     */
    private static final String DATA_NAME = "sunny_world_tools";
    /**
     * Keys in each player's persistent data for the patrol route, the first zone corner waiting
     * for a second one, and the backup. The corner key is not among the keys copied on respawn, so
     * a pending corner is lost when the body is replaced.
     */
    private static final String PLAYER_PATROL = "SunnyPatrol";
    private static final String PLAYER_CORNER = "SunnyZoneCorner";
    private static final String PLAYER_BACKUP = "SunnyWorldBackup";
    /**
     * Patrol points are per player and drop the oldest when full. The zone and timeline limits
     * count entries of all players together and reject new entries once reached. The log drops its
     * oldest lines past 80.
     */
    private static final int MAX_PATROL_POINTS = 8;
    private static final int MAX_ZONES = 24;
    private static final int MAX_LOGS = 80;
    private static final int MAX_TIMELINE_ACTIONS = 32;
    private SunnyWorldTools() {}

    @SubscribeEvent
    public static void copyEditorDataAfterRespawn(PlayerEvent.Clone event) {
        // Only server-side players are handled, and both the old and the new body must be present.
        if (!(event.getOriginal() instanceof ServerPlayer original) || !(event.getEntity() instanceof ServerPlayer replacement)) return;
        CompoundTag source = original.getPersistentData(); CompoundTag target = replacement.getPersistentData();
        // Each of these seven keys is deep-copied, so the two bodies never share tag objects. A
        // key absent on the old body leaves the new body's value alone.
        for (String key : List.of(PLAYER_PATROL,PLAYER_BACKUP,"SunnyCompanionProfile","SunnyNamedProfiles","SunnyProfilesMigrated","SunnyTimelines","SunnyTimelinePaused")) {
            Tag value = source.m_128423_(key); if (value != null) target.m_128365_(key,value.m_6426_());
        }
        // The new body keeps the patrol route, but the patrol itself starts switched off.
        if (target.m_128425_(PLAYER_PATROL, Tag.TAG_COMPOUND)) { target.m_128469_(PLAYER_PATROL).m_128379_("Enabled", false); target.m_128469_(PLAYER_PATROL).m_128473_("ArrivedAt"); }
    }

    /**
     * Applies one panel action, then appends it to the shared log, even when the action stopped
     * early with a warning or matched no case; PATROL_ADD_POINT is logged as "patrol add point".
     * Timeline actions pass a delay in ticks after the player's latest queued task: 0 for the
     * countdown, 200 for the storm, 400 for the knock and 600 for the demon.
     */
    public static void execute(ServerPlayer player, SunnyWorldAction action) {
        // Data.get always reads the overworld's storage, so the player's own dimension does not
        // change which Data is used.
        ServerLevel level = player.m_284548_(); Data data = Data.get(level);
        switch (action) {
            case PATROL_ADD_POINT -> addPatrolPoint(player); case PATROL_TOGGLE -> togglePatrol(player);
            case PATROL_CLEAR -> clearPatrol(player); case ZONE_MARK_CORNER -> markCorner(player);
            case ZONE_CREATE_SAFE -> createZone(player,data,"safe"); case ZONE_CREATE_CINEMATIC -> createZone(player,data,"cinematic");
            case ZONE_CLEAR -> clearOwnedZones(player,data); case TIMELINE_ADD_COUNTDOWN -> addTimeline(player,data,VerityUtilityAction.CINEMATIC_COUNTDOWN_THREE,0);
            case TIMELINE_ADD_STORM -> addTimeline(player,data,VerityUtilityAction.CINEMATIC_MIDNIGHT_STORM,200);
            case TIMELINE_ADD_KNOCK -> addTimeline(player,data,VerityUtilityAction.CINEMATIC_KNOCK,400);
            case TIMELINE_ADD_DEMON -> addTimeline(player,data,VerityUtilityAction.CINEMATIC_SUMMON_DEMON,600);
            case TIMELINE_CLEAR -> clearTimeline(player,data); case COMPANION_SAVE -> saveCompanion(player);
            case COMPANION_LOAD -> loadCompanion(player); case ACCESS_TOGGLE_SURVIVAL -> toggleAccess(player,data,"survival");
            case ACCESS_TOGGLE_CINEMATICS -> toggleAccess(player,data,"cinematics"); case ACCESS_TOGGLE_MORPH -> toggleAccess(player,data,"morph");
            case ACCESS_TOGGLE_ITEMS -> toggleAccess(player,data,"items"); case HISTORY_SHOW -> showHistory(player,data);
            case BACKUP_SAVE -> saveBackup(player); case BACKUP_RESTORE -> restoreBackup(player);
            default -> {}
        }
        log(data,player,action.name().toLowerCase().replace('_',' '));
    }

    /**
     * Permission level 2 passes every check. Other players need the named flag in Data, and a flag
     * that was never toggled reads as false.
     */
    public static boolean isAllowed(ServerPlayer player,String permission){return player.m_20310_(2)||Data.get(player.m_284548_()).access(permission);}
    private static void addPatrolPoint(ServerPlayer player){
        // Changing the route halts any running patrol and switches it off, and clearing ArrivedAt
        // makes the wait at a point start over.
        BodyguardSystem.stopPatrol(player);
        CompoundTag patrol=patrol(player); patrol.m_128379_("Enabled",false);
        // Keep an existing marker preference; new routes show their points by default.
        if (!patrol.m_128441_("ShowPoints")) patrol.m_128379_("ShowPoints",true);
        patrol.m_128473_("ArrivedAt"); ListTag points=patrol.m_128437_("Points",Tag.TAG_COMPOUND);
        // With 8 points already stored, the oldest is dropped first, so a ninth add still reports
        // "Patrol point 8 saved."
        if(points.size()>=MAX_PATROL_POINTS) points.remove(0); CompoundTag point=new CompoundTag(); BlockPos pos=player.m_20183_();
        point.m_128359_("Dimension",player.m_284548_().m_46472_().m_135782_().toString()); point.m_128405_("X",pos.m_123341_()); point.m_128405_("Y",pos.m_123342_()); point.m_128405_("Z",pos.m_123343_());
        // patrol() returns a copy, so the route changes only once it is written back under the
        // patrol key.
        points.add(point); patrol.m_128365_("Points",points); player.getPersistentData().m_128365_(PLAYER_PATROL,patrol); message(player,"Patrol point "+points.size()+" saved.",ChatFormatting.GREEN);
    }
    /**
     * Refuses an empty route; otherwise flips Enabled and raises a negative Index to 0. Bodyguards
     * are halted only when switching off, and tickPatrol does the movement on its next pass.
     */
    private static void togglePatrol(ServerPlayer player){CompoundTag patrol=patrol(player);ListTag points=patrol.m_128437_("Points",Tag.TAG_COMPOUND);if(points.isEmpty()){message(player,"Add a patrol point first.",ChatFormatting.YELLOW);return;}boolean enabled=!patrol.m_128471_("Enabled");patrol.m_128379_("Enabled",enabled);patrol.m_128405_("Index",Math.max(0,patrol.m_128451_("Index")));player.getPersistentData().m_128365_(PLAYER_PATROL,patrol);if(!enabled)BodyguardSystem.stopPatrol(player);message(player,"Bodyguard patrol: "+(enabled?"ON":"OFF"),enabled?ChatFormatting.AQUA:ChatFormatting.YELLOW);}
    private static void clearPatrol(ServerPlayer player){player.getPersistentData().m_128473_(PLAYER_PATROL);BodyguardSystem.stopPatrol(player);message(player,"Patrol route cleared.",ChatFormatting.YELLOW);}
    /**
     * Returns a copy of the stored route, or a new empty tag when none exists. Callers may change
     * the result freely but must store it back for the change to last.
     */
    private static CompoundTag patrol(ServerPlayer player){CompoundTag tag=player.getPersistentData();return tag.m_128425_(PLAYER_PATROL,Tag.TAG_COMPOUND)?tag.m_128469_(PLAYER_PATROL).m_6426_():new CompoundTag();}
    /**
     * Stores the current block and dimension as the pending first corner, replacing any earlier
     * corner; createZone consumes it.
     */
    private static void markCorner(ServerPlayer player){CompoundTag corner=new CompoundTag();BlockPos pos=player.m_20183_();corner.m_128359_("Dimension",player.m_284548_().m_46472_().m_135782_().toString());corner.m_128405_("X",pos.m_123341_());corner.m_128405_("Y",pos.m_123342_());corner.m_128405_("Z",pos.m_123343_());player.getPersistentData().m_128365_(PLAYER_CORNER,corner);message(player,"First zone corner marked. Move, then create a zone.",ChatFormatting.AQUA);}
    /**
     * Needs a pending corner in the player's current dimension and fewer than 24 zones in total.
     * Each axis is ordered so Min is at most Max: a corner at X 10 with the player at X 4 gives
     * MinX 4 and MaxX 10. The corner is removed only on success, so a rejected attempt can be
     * retried.
     */
    private static void createZone(ServerPlayer player,Data data,String type){CompoundTag playerData=player.getPersistentData();if(!playerData.m_128425_(PLAYER_CORNER,Tag.TAG_COMPOUND)){message(player,"Mark the first corner first.",ChatFormatting.YELLOW);return;}CompoundTag first=playerData.m_128469_(PLAYER_CORNER);if(!first.m_128461_("Dimension").equals(player.m_284548_().m_46472_().m_135782_().toString())){message(player,"Both zone corners must be in the same dimension.",ChatFormatting.RED);return;}if(data.zones.size()>=MAX_ZONES){message(player,"Zone limit reached.",ChatFormatting.RED);return;}BlockPos second=player.m_20183_();CompoundTag zone=new CompoundTag();zone.m_128362_("Owner",player.m_20148_());zone.m_128359_("Type",type);zone.m_128359_("Dimension",first.m_128461_("Dimension"));zone.m_128405_("MinX",Math.min(first.m_128451_("X"),second.m_123341_()));zone.m_128405_("MaxX",Math.max(first.m_128451_("X"),second.m_123341_()));zone.m_128405_("MinY",Math.min(first.m_128451_("Y"),second.m_123342_()));zone.m_128405_("MaxY",Math.max(first.m_128451_("Y"),second.m_123342_()));zone.m_128405_("MinZ",Math.min(first.m_128451_("Z"),second.m_123343_()));zone.m_128405_("MaxZ",Math.max(first.m_128451_("Z"),second.m_123343_()));data.zones.add(zone);data.m_77762_();playerData.m_128473_(PLAYER_CORNER);message(player,(type.equals("safe")?"Safe":"Cinematic")+" zone created.",ChatFormatting.GREEN);}
    /**
     * Only zones whose Owner id equals this player's are removed; zones without an Owner stay. The
     * reported count is the change in list size.
     */
    private static void clearOwnedZones(ServerPlayer player,Data data){int before=data.zones.size();data.zones.removeIf(zone->zone.m_128403_("Owner")&&zone.m_128342_("Owner").equals(player.m_20148_()));data.m_77762_();message(player,"Removed "+(before-data.zones.size())+" zone(s).",ChatFormatting.YELLOW);}
    /**
     * Chains the task after the player's latest queued tick, or after base-1 when nothing is
     * queued, and never schedules in the past. At game time 1000 with nothing queued, a countdown
     * lands at max(1000, 999) = 1000, and a storm added next lands at 1200. The shared limit is
     * checked before the task is added.
     */
    private static void addTimeline(ServerPlayer player,Data data,VerityUtilityAction action,int delay){long base=player.f_8924_.m_129783_().m_46467_();long next=data.timeline.stream().filter(task->task.owner.equals(player.m_20148_())).mapToLong(task->task.tick).max().orElse(base-1);if(data.timeline.size()>=MAX_TIMELINE_ACTIONS){message(player,"Timeline limit reached.",ChatFormatting.RED);return;}data.timeline.add(new TimelineTask(player.m_20148_(),Math.max(base,next+delay),action));data.m_77762_();message(player,action.name().replace("CINEMATIC_","").replace('_',' ')+" added to timeline.",ChatFormatting.AQUA);}
    private static void clearTimeline(ServerPlayer player,Data data){data.timeline.removeIf(task->task.owner.equals(player.m_20148_()));data.m_77762_();message(player,"Your timeline was cleared.",ChatFormatting.YELLOW);}
    /**
     * Holds one unnamed profile, and saving again overwrites it. The Profiles editor later copies
     * it once into the named profiles as "Legacy".
     */
    private static void saveCompanion(ServerPlayer player){CompoundTag profile=new CompoundTag();profile.m_128365_("Bodyguards",BodyguardSystem.savePreferences(player));profile.m_128356_("Saved",player.f_8924_.m_129783_().m_46467_());player.getPersistentData().m_128365_("SunnyCompanionProfile",profile);message(player,"Companion profile saved.",ChatFormatting.GREEN);}
    private static void loadCompanion(ServerPlayer player){CompoundTag root=player.getPersistentData();if(!root.m_128425_("SunnyCompanionProfile",Tag.TAG_COMPOUND)){message(player,"No companion profile is saved.",ChatFormatting.YELLOW);return;}BodyguardSystem.loadPreferences(player,root.m_128469_("SunnyCompanionProfile").m_128469_("Bodyguards"));message(player,"Companion profile loaded.",ChatFormatting.AQUA);}
    /**
     * Flips the shared flag, where an absent flag counts as false so the first toggle turns it on.
     * SurvivalUnlocks.sync is then called for every online player, not just the caller.
     */
    private static void toggleAccess(ServerPlayer player,Data data,String key){boolean value=!data.access(key);data.access.put(key,value);data.m_77762_();for(ServerPlayer online:player.f_8924_.m_6846_().m_11314_())SurvivalUnlocks.sync(online);message(player,"Non-OP "+key+" access: "+(value?"ON":"OFF"),value?ChatFormatting.GREEN:ChatFormatting.RED);}
    /**
     * Skipping size-8 lines shows only the newest eight; with 20 lines, 12 are skipped.
     */
    private static void showHistory(ServerPlayer player,Data data){message(player,"Sunny event log:",ChatFormatting.GOLD);data.logs.stream().skip(Math.max(0,data.logs.size()-8)).forEach(line->player.m_213846_(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY)));if(data.logs.isEmpty())message(player,"No events yet.",ChatFormatting.YELLOW);}
    /**
     * A backup bundles the bodyguard preferences, a copy of the current route and the overworld
     * game time, and overwrites any earlier backup.
     */
    private static void saveBackup(ServerPlayer player){CompoundTag backup=new CompoundTag();backup.m_128365_("Bodyguards",BodyguardSystem.savePreferences(player));backup.m_128365_("Patrol",patrol(player));backup.m_128356_("Saved",player.f_8924_.m_129783_().m_46467_());player.getPersistentData().m_128365_(PLAYER_BACKUP,backup);message(player,"Sunny backup saved for this player.",ChatFormatting.GREEN);}
    /**
     * An absent Patrol entry in the backup restores an empty route.
     */
    private static void restoreBackup(ServerPlayer player){if(!player.getPersistentData().m_128425_(PLAYER_BACKUP,Tag.TAG_COMPOUND)){message(player,"No Sunny backup is saved.",ChatFormatting.YELLOW);return;}CompoundTag backup=player.getPersistentData().m_128469_(PLAYER_BACKUP);BodyguardSystem.loadPreferences(player,backup.m_128469_("Bodyguards"));player.getPersistentData().m_128365_(PLAYER_PATROL,backup.m_128469_("Patrol").m_6426_());message(player,"Sunny backup restored.",ChatFormatting.AQUA);}
    /**
     * Each line starts with the player's profile name. Lines beyond 80 are dropped from the front,
     * so the log is a rolling window.
     */
    private static void log(Data data,ServerPlayer player,String action){data.logs.add("["+player.m_36316_().getName()+"] "+action);while(data.logs.size()>MAX_LOGS)data.logs.remove(0);data.m_77762_();}
    private static void message(ServerPlayer player,String value,ChatFormatting color){player.m_213846_(Component.m_237113_(value).m_130940_(color));}

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Work happens only in the END phase of every 20th server tick. Patrol waits, timeline
        // shifts and zone checks therefore advance in steps of 20 ticks.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_()%20!=0) return;
        // Timeline due times are compared against overworld game time, the same clock addTimeline
        // and edit schedule with.
        ServerLevel overworld = event.getServer().m_129783_(); Data data = Data.get(overworld); long now = overworld.m_46467_();
        advanceTimeline(event.getServer(),data,now);
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            tickPatrol(player);
            // Send the visible patrol points to the client as markers.
            CompoundTag route = patrol(player); CompoundTag markers = new CompoundTag();
            // Points are included only while ShowPoints is on; otherwise the packet carries an
            // empty compound.
            if (route.m_128471_("ShowPoints")) markers.m_128365_("Points", route.m_128437_("Points", Tag.TAG_COMPOUND).m_6426_());
            ControlNetwork.sendToPlayer(player,new WorldEditorStatePacket("Markers",markers));
        }
        renderSafeZoneOutlines(event.getServer(),data); triggerZones(event.getServer(),data,now);
    }
    /**
     * A task whose owner is offline or paused moves 20 ticks later on each pass, matching the
     * 20-tick call interval. Its distance to game time and to the player's other tasks stays fixed
     * until the owner resumes.
     */
    private static void advanceTimeline(MinecraftServer server,Data data,long now){
        data.timeline.replaceAll(task->{ServerPlayer owner=server.m_6846_().m_11259_(task.owner);return owner==null||owner.getPersistentData().m_128471_("SunnyTimelinePaused")?new TimelineTask(task.owner,task.tick+20,task.action):task;});
        if(!data.timeline.isEmpty())data.m_77762_();
        // A task is due only if its tick has passed, its owner is online and the owner has not
        // paused. Tasks just shifted above therefore never run on this pass.
        var due=data.timeline.stream().filter(task->task.tick<=now&&server.m_6846_().m_11259_(task.owner)!=null&&!server.m_6846_().m_11259_(task.owner).getPersistentData().m_128471_("SunnyTimelinePaused")).toList();
        for(TimelineTask task:due){ServerPlayer owner=server.m_6846_().m_11259_(task.owner);if(owner!=null)CinematicService.execute(owner,task.action);}
        if(!due.isEmpty()){data.timeline.removeAll(due);data.m_77762_();}
    }
    /**
     * Index is reduced modulo the route size, so removed points cannot push it out of range. A
     * point in another dimension switches the patrol off instead of waiting. When patrolTo reports
     * arrival, the first arrival time is stored, and the index advances after Wait seconds,
     * clamped to 0-60; Wait 5 means 100 ticks. A pass without arrival clears the stamp, so the
     * wait starts over.
     */
    private static void tickPatrol(ServerPlayer player){CompoundTag patrol=patrol(player);if(!patrol.m_128471_("Enabled"))return;ListTag points=patrol.m_128437_("Points",Tag.TAG_COMPOUND);if(points.isEmpty()){BodyguardSystem.stopPatrol(player);return;}int index=Math.floorMod(patrol.m_128451_("Index"),points.size());CompoundTag point=points.m_128728_(index);if(!point.m_128461_("Dimension").equals(player.m_284548_().m_46472_().m_135782_().toString())){BodyguardSystem.stopPatrol(player);patrol.m_128379_("Enabled",false);player.getPersistentData().m_128365_(PLAYER_PATROL,patrol);message(player,"Patrol paused: the next point is in another dimension.",ChatFormatting.YELLOW);return;}BlockPos target=new BlockPos(point.m_128451_("X"),point.m_128451_("Y"),point.m_128451_("Z"));if(BodyguardSystem.patrolTo(player,target)){long now=player.f_8924_.m_129783_().m_46467_();if(!patrol.m_128441_("ArrivedAt"))patrol.m_128356_("ArrivedAt",now);if(now-patrol.m_128454_("ArrivedAt")>=Math.max(0,Math.min(60,patrol.m_128451_("Wait")))*20L){patrol.m_128405_("Index",(index+1)%points.size());patrol.m_128473_("ArrivedAt");}}else patrol.m_128473_("ArrivedAt");player.getPersistentData().m_128365_(PLAYER_PATROL,patrol);
        // Show the saved points in this dimension to the player; point n gets n+1 stacked dots.
        if (patrol.m_128471_("ShowPoints")) for(int n=0;n<points.size();n++){CompoundTag p=points.m_128728_(n);if(p.m_128461_("Dimension").equals(player.m_284548_().m_46472_().m_135782_().toString()))for(int dot=0;dot<=n;dot++)player.m_284548_().m_8624_(player,DustParticleOptions.f_123656_,false,p.m_128451_("X")+.5,p.m_128451_("Y")+1+dot*.25,p.m_128451_("Z")+.5,1,0,0,0,0);}
    }

    /**
     * Max+1 puts the outline on the far faces of the last block. Edge steps are span/16, at least
     * 1: MinX 0 and MaxX 31 give a span of 32, a step of 2 and 17 dots per edge. Vertical dots
     * appear only at two opposite corners, stepping by span/5. Zones with an unparsable dimension
     * or an unloaded level are skipped.
     */
    private static void renderSafeZoneOutlines(MinecraftServer server,Data data){DustParticleOptions green=new DustParticleOptions(new Vector3f(.18F,.95F,.45F),1.15F);for(CompoundTag zone:data.zones){if(!"safe".equals(zone.m_128461_("Type")))continue;ResourceLocation dimension=ResourceLocation.m_135820_(zone.m_128461_("Dimension"));if(dimension==null)continue;ServerLevel level=server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,dimension));if(level==null)continue;int minX=zone.m_128451_("MinX"),maxX=zone.m_128451_("MaxX")+1,minY=zone.m_128451_("MinY"),maxY=zone.m_128451_("MaxY")+1,minZ=zone.m_128451_("MinZ"),maxZ=zone.m_128451_("MaxZ")+1;int xStep=Math.max(1,(maxX-minX)/16),zStep=Math.max(1,(maxZ-minZ)/16);for(int x=minX;x<=maxX;x+=xStep){level.m_8767_(green,x+.5,minY+.08,minZ+.5,1,0,0,0,0);level.m_8767_(green,x+.5,minY+.08,maxZ-.5,1,0,0,0,0);}for(int z=minZ;z<=maxZ;z+=zStep){level.m_8767_(green,minX+.5,minY+.08,z+.5,1,0,0,0,0);level.m_8767_(green,maxX-.5,minY+.08,z+.5,1,0,0,0,0);}for(int y=minY;y<=maxY;y+=Math.max(1,(maxY-minY)/5)){level.m_8767_(green,minX+.5,y+.08,minZ+.5,1,0,0,0,0);level.m_8767_(green,maxX-.5,y+.08,maxZ-.5,1,0,0,0,0);}}}
    /**
     * Cancels an attack on a player inside any safe zone only when the damage source has an
     * attacking entity that is not a player. Damage without such an entity, and attacks by
     * players, still go through.
     */
    @SubscribeEvent
    public static void safeZones(LivingAttackEvent event){if(!(event.getEntity() instanceof ServerPlayer player)||player.m_9236_().f_46443_)return;Entity attacker=event.getSource().m_7639_();if(attacker==null||attacker instanceof ServerPlayer)return;Data data=Data.get(player.m_284548_());for(CompoundTag zone:data.zones)if("safe".equals(zone.m_128461_("Type"))&&inside(player,zone)){event.setCanceled(true);return;}}
    /**
     * Compares exact coordinates against Min and Max+1, so a zone covers whole blocks: MinX 4 and
     * MaxX 10 accept x from 4.0 to 11.0.
     */
    private static boolean inside(ServerPlayer player,CompoundTag zone){return zone.m_128461_("Dimension").equals(player.m_284548_().m_46472_().m_135782_().toString())&&player.m_20185_()>=zone.m_128451_("MinX")&&player.m_20185_()<=zone.m_128451_("MaxX")+1&&player.m_20186_()>=zone.m_128451_("MinY")&&player.m_20186_()<=zone.m_128451_("MaxY")+1&&player.m_20189_()>=zone.m_128451_("MinZ")&&player.m_20189_()<=zone.m_128451_("MaxZ")+1;}
    /**
     * Zone Scene values are reduced with floorMod over these five entries, so any stored int,
     * negative included, picks a scene. ZONE_OCCUPANTS exists only in memory and maps a key to the
     * players inside a zone on the last pass. The key joins the server object's identity hash with
     * the zone's Id, which is created and saved on first use. A scene fires only for a player
     * newly inside, after NextTrigger, and not again for Once zones until reset. The cooldown is
     * clamped to 5-3600 seconds. Keys for zones no longer armed are dropped.
     */
    private static final VerityUtilityAction[] SCENES=new VerityUtilityAction[]{VerityUtilityAction.CINEMATIC_SCENE_DOOR_HORROR,VerityUtilityAction.CINEMATIC_SCENE_HOUSE_INTRUDER,VerityUtilityAction.CINEMATIC_SCENE_FOREST_STALKER,VerityUtilityAction.CINEMATIC_SCENE_FINAL_DAY,VerityUtilityAction.CINEMATIC_SCENE_FAKE_PEACEFUL};private static final Map<String,Set<UUID>> ZONE_OCCUPANTS=new HashMap<>();
    // Armed cinematic zones play their scene when a player enters; each zone gets a stable id to track its occupants.
    private static void triggerZones(MinecraftServer server,Data data,long now){Set<String> live=new HashSet<>();for(CompoundTag zone:data.zones){if(!"cinematic".equals(zone.m_128461_("Type"))||!zone.m_128471_("Armed"))continue;if(!zone.m_128403_("Id")){zone.m_128362_("Id",UUID.randomUUID());data.m_77762_();}String key=System.identityHashCode(server)+":"+zone.m_128342_("Id");live.add(key);Set<UUID> previous=ZONE_OCCUPANTS.getOrDefault(key,Set.of());Set<UUID> current=new HashSet<>();for(ServerPlayer player:server.m_6846_().m_11314_()){if(!inside(player,zone))continue;current.add(player.m_20148_());if(!previous.contains(player.m_20148_())&&now>=zone.m_128454_("NextTrigger")&&(!zone.m_128471_("Once")||!zone.m_128471_("Triggered"))){int scene=Math.floorMod(zone.m_128451_("Scene"),SCENES.length);CinematicService.execute(player,SCENES[scene]);zone.m_128379_("Triggered",true);zone.m_128356_("NextTrigger",now+Math.max(5,Math.min(3600,zone.m_128451_("Cooldown")))*20L);data.m_77762_();}}ZONE_OCCUPANTS.put(key,current);}ZONE_OCCUPANTS.keySet().retainAll(live);}
    /**
     * Sorted by tick, this list defines the indexes the Timeline editor uses. Up or down reassigns
     * the old sorted times in order, raising each to at least one past the previous: times 100,
     * 100, 300 with the first two swapped become 100, 101, 300. Remove, up, down and delay work
     * only while paused; delay reschedules to now plus 0-3600 seconds. Templates keep delays
     * relative to now, with at most 8 names. Replay adds a template only if the shared total stays
     * within 32, and skips unknown or non-cinematic action names.
     */
    private static List<TimelineTask> ownedTasks(ServerPlayer player,Data data){return data.timeline.stream().filter(t->t.owner.equals(player.m_20148_())).sorted(Comparator.comparingLong(TimelineTask::tick)).toList();}
    /** World Editor operations, available to OP players only. */
    public static void edit(ServerPlayer player,String section,String op,int index,String name,int value){if(!player.m_20310_(2)) return; Data data=Data.get(player.m_284548_()); CompoundTag root=player.getPersistentData(); name=name.replaceAll("[\\p{Cntrl}]","").trim(); if(name.length()>24) name=name.substring(0,24);
        // Non-OP callers are ignored. The name loses control characters, is trimmed and is cut to
        // 24 characters. In Patrol, any op other than query and visible stops the patrol and
        // resets Index and ArrivedAt, including wait. Zones indexes only this player's zones, in
        // shared list order. Profiles first moves the old single profile into "Legacy" once, then
        // indexes names in sorted order, and save refuses a ninth new name. Every op except query
        // is logged.
        if(section.equals("Patrol")){CompoundTag route=patrol(player);ListTag points=route.m_128437_("Points",Tag.TAG_COMPOUND);if(op.equals("wait"))route.m_128405_("Wait",Math.max(0,Math.min(60,value)));if(op.equals("visible"))route.m_128379_("ShowPoints",!route.m_128471_("ShowPoints"));if(index>=0&&index<points.size()){if(op.equals("remove"))points.remove(index);if(op.equals("up")&&index>0){Tag point=points.remove(index);points.add(index-1,point);}if(op.equals("down")&&index+1<points.size()){Tag point=points.remove(index);points.add(index+1,point);}}if(!op.equals("query")&&!op.equals("visible")){route.m_128379_("Enabled",false);route.m_128405_("Index",0);route.m_128473_("ArrivedAt");BodyguardSystem.stopPatrol(player);}route.m_128365_("Points",points);root.m_128365_(PLAYER_PATROL,route);}
        else if(section.equals("Timeline")){if(List.of("remove","up","down","delay").contains(op)&&!root.m_128471_("SunnyTimelinePaused")){message(player,"Pause the timeline before editing queued events.",ChatFormatting.YELLOW);return;}List<TimelineTask> tasks=new ArrayList<>(ownedTasks(player,data));if(op.equals("pause"))root.m_128379_("SunnyTimelinePaused",!root.m_128471_("SunnyTimelinePaused"));if(index>=0&&index<tasks.size()){TimelineTask selected=tasks.get(index);if(op.equals("remove"))data.timeline.remove(selected);if(op.equals("delay")){data.timeline.remove(selected);data.timeline.add(new TimelineTask(player.m_20148_(),player.f_8924_.m_129783_().m_46467_()+Math.max(0,Math.min(3600,value))*20L,selected.action));}int other=op.equals("up")?index-1:op.equals("down")?index+1:-1;if(other>=0&&other<tasks.size()){long[] times=tasks.stream().mapToLong(TimelineTask::tick).toArray();data.timeline.removeAll(tasks);Collections.swap(tasks,index,other);long previous=Long.MIN_VALUE;for(int i=0;i<tasks.size();i++){long at=Math.max(times[i],previous+1);previous=at;data.timeline.add(new TimelineTask(player.m_20148_(),at,tasks.get(i).action));}}}CompoundTag templates=root.m_128469_("SunnyTimelines");if(op.equals("save")&&!name.isBlank()&&!tasks.isEmpty()&&(templates.m_128441_(name)||templates.m_128440_()<8)){ListTag saved=new ListTag();long now=player.f_8924_.m_129783_().m_46467_();for(TimelineTask task:tasks){CompoundTag t=new CompoundTag();t.m_128359_("Action",task.action.name());t.m_128356_("Delay",Math.max(0,task.tick-now));saved.add(t);}templates.m_128365_(name,saved);root.m_128365_("SunnyTimelines",templates);}if(op.equals("replay")&&templates.m_128441_(name)){ListTag saved=templates.m_128437_(name,Tag.TAG_COMPOUND);if(data.timeline.size()+saved.size()<=MAX_TIMELINE_ACTIONS)for(Tag entry:saved){CompoundTag t=(CompoundTag)entry;try{VerityUtilityAction a=VerityUtilityAction.valueOf(t.m_128461_("Action"));if(a.name().startsWith("CINEMATIC_"))data.timeline.add(new TimelineTask(player.m_20148_(),player.f_8924_.m_129783_().m_46467_()+Math.max(0,Math.min(72000,t.m_128454_("Delay"))),a));}catch(IllegalArgumentException ignored){}}}data.m_77762_();}
        else if(section.equals("Zones")){List<CompoundTag>zones=data.zones.stream().filter(z->z.m_128403_("Owner")&&z.m_128342_("Owner").equals(player.m_20148_())).toList();if(index>=0&&index<zones.size()){CompoundTag z=zones.get(index);switch(op){case"remove"->data.zones.remove(z);case"scene"->z.m_128405_("Scene",(z.m_128451_("Scene")+1)%SCENES.length);case"arm"->z.m_128379_("Armed",!z.m_128471_("Armed"));case"once"->z.m_128379_("Once",!z.m_128471_("Once"));case"cooldown"->z.m_128405_("Cooldown",Math.max(5,Math.min(3600,value)));case"reset"->{z.m_128473_("Triggered");z.m_128473_("NextTrigger");}default->{}}data.m_77762_();}}
        else if(section.equals("Profiles")){CompoundTag profiles=root.m_128469_("SunnyNamedProfiles");
            // Move the older single companion profile into the named profiles once.
            if(!root.m_128471_("SunnyProfilesMigrated")){if(root.m_128441_("SunnyCompanionProfile")&&!profiles.m_128441_("Legacy")&&profiles.m_128440_()<8)profiles.m_128365_("Legacy",root.m_128469_("SunnyCompanionProfile").m_128469_("Bodyguards").m_6426_());root.m_128379_("SunnyProfilesMigrated",true);}List<String>keys=profiles.m_128431_().stream().sorted().toList();if(op.equals("save")&&!name.isBlank()&&(profiles.m_128441_(name)||profiles.m_128440_()<8))profiles.m_128365_(name,BodyguardSystem.savePreferences(player));if(index>=0&&index<keys.size()){if(op.equals("load"))BodyguardSystem.loadPreferences(player,profiles.m_128469_(keys.get(index)));if(op.equals("remove"))profiles.m_128473_(keys.get(index));if(op.equals("rename")&&!name.isBlank()&&!profiles.m_128441_(name)){profiles.m_128365_(name,profiles.m_128469_(keys.get(index)).m_6426_());profiles.m_128473_(keys.get(index));}}root.m_128365_("SunnyNamedProfiles",profiles);}if(!op.equals("query"))log(data,player,section+": "+op);}
    /**
     * Builds the Rows list and Info text for one editor section, using the same orders edit
     * indexes by. Timeline rows show whole seconds left, so 130 ticks show "6s", and overdue tasks
     * show 0. Zone rows show the cooldown with a 5-second floor. An unknown section yields empty
     * rows and empty info.
     */
    public static CompoundTag editorState(ServerPlayer player,String section){CompoundTag result=new CompoundTag();ListTag rows=new ListTag();String info="";Data data=Data.get(player.m_284548_());CompoundTag root=player.getPersistentData();switch(section){case"Patrol"->{CompoundTag route=patrol(player);ListTag points=route.m_128437_("Points",Tag.TAG_COMPOUND);for(int i=0;i<points.size();i++){CompoundTag p=points.m_128728_(i);rows.add(StringTag.m_129297_((i+1)+": "+p.m_128451_("X")+", "+p.m_128451_("Y")+", "+p.m_128451_("Z")+"  "+p.m_128461_("Dimension")));}info="Patrol "+(route.m_128471_("Enabled")?"ON":"OFF")+" | Wait: "+route.m_128451_("Wait")+"s | Markers: "+route.m_128471_("ShowPoints");}case"Timeline"->{for(TimelineTask t:ownedTasks(player,data))rows.add(StringTag.m_129297_(Math.max(0,(t.tick-player.f_8924_.m_129783_().m_46467_())/20L)+"s: "+t.action.name().replace("CINEMATIC_","")));info=(root.m_128471_("SunnyTimelinePaused")?"PAUSED":"RUNNING")+" | Saved: "+String.join(", ",root.m_128469_("SunnyTimelines").m_128431_());}case"Profiles"->root.m_128469_("SunnyNamedProfiles").m_128431_().stream().sorted().forEach(n->rows.add(StringTag.m_129297_(n)));case"Zones"->{for(CompoundTag z:data.zones)if(z.m_128403_("Owner")&&z.m_128342_("Owner").equals(player.m_20148_()))rows.add(StringTag.m_129297_(z.m_128461_("Type")+" "+z.m_128451_("MinX")+","+z.m_128451_("MinZ")+" | "+SCENES[Math.floorMod(z.m_128451_("Scene"),SCENES.length)].name().replace("CINEMATIC_SCENE_","")+" | "+(z.m_128471_("Armed")?"Armed":"Off")+" | once="+z.m_128471_("Once")+" | "+Math.max(5,z.m_128451_("Cooldown"))+"s"));info="Cinematic triggers run on entry. Arm after choosing a scene.";}default->{}}result.m_128365_("Rows",rows);result.m_128359_("Info",info);return result;}

    /**
     * Equality over owner, tick and action is what the timeline's remove and removeAll calls match
     * on.
     */
    private record TimelineTask(UUID owner,long tick,VerityUtilityAction action){}
    public static final class Data extends SavedData {
        /**
         * Zones are kept as raw tags, and triggerZones and edit write keys such as Id, Armed,
         * Scene and Cooldown straight onto them. These changes reach disk only once the data is
         * marked dirty.
         */
        private final List<CompoundTag> zones=new ArrayList<>(); private final List<TimelineTask> timeline=new ArrayList<>(); private final List<String> logs=new ArrayList<>(); private final Map<String,Boolean> access=new HashMap<>();
        /**
         * Always uses the overworld storage of the level's server and creates an empty Data on
         * first use, so every dimension shares one instance.
         */
        static Data get(ServerLevel level){return level.m_7654_().m_129783_().m_8895_().m_164861_(Data::load,Data::new,DATA_NAME);}
        boolean access(String key){return access.getOrDefault(key,false);}
        /**
         * Zones are written as copies, and tasks as Owner, Tick and Action name.
         */
        @Override public CompoundTag m_7176_(CompoundTag tag){ListTag savedZones=new ListTag();zones.forEach(z->savedZones.add(z.m_6426_()));tag.m_128365_("Zones",savedZones);ListTag savedTasks=new ListTag();for(TimelineTask t:timeline){CompoundTag task=new CompoundTag();task.m_128362_("Owner",t.owner);task.m_128356_("Tick",t.tick);task.m_128359_("Action",t.action.name());savedTasks.add(task);}tag.m_128365_("Timeline",savedTasks);ListTag savedLogs=new ListTag();logs.forEach(line->savedLogs.add(StringTag.m_129297_(line)));tag.m_128365_("Logs",savedLogs);CompoundTag permissions=new CompoundTag();access.forEach(permissions::m_128379_);tag.m_128365_("Access",permissions);return tag;}
        /**
         * 9, 10 and 8 are the NBT list, compound and string type ids. A task whose action name no
         * longer matches VerityUtilityAction is skipped instead of failing the load.
         */
        static Data load(CompoundTag tag){Data data=new Data();if(tag.m_128425_("Zones",9))for(Tag value:tag.m_128437_("Zones",10))data.zones.add(((CompoundTag)value).m_6426_());if(tag.m_128425_("Timeline",9))for(Tag value:tag.m_128437_("Timeline",10)){CompoundTag t=(CompoundTag)value;try{data.timeline.add(new TimelineTask(t.m_128342_("Owner"),t.m_128454_("Tick"),VerityUtilityAction.valueOf(t.m_128461_("Action"))));}catch(IllegalArgumentException ignored){}}if(tag.m_128425_("Logs",9))for(Tag value:tag.m_128437_("Logs",8))data.logs.add(value.m_7916_());if(tag.m_128425_("Access",10)){CompoundTag permissions=tag.m_128469_("Access");for(String key:permissions.m_128431_())data.access.put(key,permissions.m_128471_(key));}return data;}
    }
}
