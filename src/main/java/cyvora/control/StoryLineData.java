/*
 * Keeps a persistent list of scheduled story lines plus a running id counter, written into and
 * rebuilt from a compound tag with a "NextId" integer and a "Lines" list. lines() hands out the
 * live list, so callers add or remove entries directly and must call m_77762_ themselves
 * afterwards. load repairs what it reads: blank messages are dropped and out-of-range numbers are
 * clamped. get is the single entry point for the shared instance.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class StoryLineData extends SavedData {
    private static final String NAME = "sunny_story_lines";
    private final List<StoryLine> lines = new ArrayList<>();
    private int nextId = 1;

    public List<StoryLine> lines() {
        return lines;
    }

    /**
     * Returns the current counter and then advances it, so ids start at 1 and rise by one per
     * call; it calls m_77762_ itself so the advanced counter is persisted even if the caller
     * stores nothing.
     */
    public int nextId() {
        int value = nextId++;
        m_77762_();
        return value;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("NextId", nextId);
        ListTag list = new ListTag();
        for (StoryLine line : lines) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Id", line.id);
            entry.m_128405_("Day", line.day);
            entry.m_128359_("Message", line.message);
            entry.m_128405_("Moment", line.moment);
            entry.m_128405_("SpokenDay", line.spokenDay);
            list.add(entry);
        }
        tag.m_128365_("Lines", list);
        return tag;
    }

    private static StoryLineData load(CompoundTag tag) {
        StoryLineData data = new StoryLineData();
        // Clamps to at least 1 so a stored zero or negative counter can never reissue ids below 1.
        data.nextId = Math.max(1, tag.m_128451_("NextId"));
        ListTag list = tag.m_128437_("Lines", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int day = Math.max(1, entry.m_128451_("Day"));
            String message = entry.m_128461_("Message");
            // Entries whose message is blank are skipped rather than loaded, so they disappear at
            // the next save.
            if (!message.isBlank()) {
                data.lines.add(new StoryLine(
                        Math.max(1, entry.m_128451_("Id")),
                        day,
                        message,
                        Math.max(1000, Math.min(22000, entry.m_128451_("Moment"))),
                        entry.m_128451_("SpokenDay")));
            }
        }
        return data;
    }

    public static StoryLineData get(ServerLevel level) {
        // Looks the data up on the level reached through m_7654_().m_129783_() rather than on the
        // level passed in, so callers holding different levels share one store.
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(StoryLineData::load, StoryLineData::new, NAME);
    }

    public static final class StoryLine {
        public final int id;
        public final int day;
        public final String message;
        public final int moment;
        /**
         * The only mutable field; it records the day the line was last spoken so the tick handler
         * fires it at most once on its day.
         */
        public int spokenDay;

        public StoryLine(int id, int day, String message, int moment, int spokenDay) {
            this.id = id;
            this.day = day;
            this.message = message;
            this.moment = moment;
            this.spokenDay = spokenDay;
        }
    }
}
