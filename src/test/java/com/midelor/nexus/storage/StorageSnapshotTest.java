/*
 * Checks that StorageSnapshot.of copies a live storage. Duplicate entries have their amounts
 * summed, absent resources read 0, and contents keep the original entries.
 */
package com.midelor.nexus.storage;

import static com.midelor.nexus.Fixtures.key;
import static com.midelor.nexus.Fixtures.of;
import static com.midelor.nexus.Fixtures.storage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midelor.nexus.api.resource.ResourceAmount;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StorageSnapshotTest {

    @Test
    void sumsDuplicateEntriesAndIgnoresLaterChangesToTheSource() {
        List<ResourceAmount> live = new ArrayList<>(List.of(of("cobble", 16), of("cobble", 48), of("dirt", 3)));
        // Fixtures.storage hands out this list itself, so the changes below would show through
        // unless the snapshot holds its own copy.
        StorageSnapshot snapshot = StorageSnapshot.of(storage(live));
        live.add(of("cobble", 100));
        live.remove(of("dirt", 3));

        // 16 + 48 cobble is 64; the 100 added later is not counted.
        assertEquals(64L, snapshot.amountOf(key("cobble")));
        assertEquals(0L, snapshot.amountOf(key("stone")));
        assertEquals(List.of(of("cobble", 16), of("cobble", 48), of("dirt", 3)), snapshot.contents());
    }
}
