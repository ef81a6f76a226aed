/*
 * Keeps the eight most recent item results on the client, newest first, and hands out copies.
 */
package cyvora.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class ClientItemHistory {
    private static final int MAX_ENTRIES = 8;
    private static final Deque<Entry> HISTORY = new ArrayDeque<>();

    private ClientItemHistory() {
    }

    public static void accept(String itemId, int count, boolean success, String status) {
        HISTORY.addFirst(new Entry(itemId, count, success, status));
        // Entries are removed from the tail, so the oldest go first. A ninth entry pushes out the
        // earliest one.
        while (HISTORY.size() > MAX_ENTRIES) {
            HISTORY.removeLast();
        }
    }

    public static List<Entry> entries() {
        // Returns a newest-first copy, so changes to the list do not touch the history.
        return new ArrayList<>(HISTORY);
    }

    public record Entry(String itemId, int count, boolean success, String status) {
    }
}
