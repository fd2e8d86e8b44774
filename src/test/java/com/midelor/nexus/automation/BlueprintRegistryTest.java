/*
 * Checks that a registry snapshot orders the blueprints for a resource by priority and keeps each
 * blueprint's executors in registration order. It also checks which resources the snapshot lists
 * as craftable. Registrations made after the snapshot must leave it unchanged.
 */
package com.midelor.nexus.automation;

import static com.midelor.nexus.Fixtures.key;
import static com.midelor.nexus.Fixtures.of;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintExecutor;
import com.midelor.nexus.api.automation.BlueprintProvider;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BlueprintRegistryTest {

    @Test
    void snapshotOrdersByPriorityAndKeepsExecutors() {
        Blueprint low = new Blueprint(List.of(of("sand", 1)), List.of(of("glass", 1)));
        Blueprint firstEqual = new Blueprint(List.of(of("quartz", 1)), List.of(of("glass", 1)));
        Blueprint secondEqual = new Blueprint(List.of(of("shard", 4)), List.of(of("glass", 1)));
        // Its only output is 0 dust, and the expected craftables below hold glass alone, so dust
        // must not be listed.
        Blueprint nothing = new Blueprint(List.of(of("sand", 1)), List.of(of("dust", 0)));
        BlueprintExecutor furnace = new BlueprintExecutor() { };
        BlueprintExecutor smelter = new BlueprintExecutor() { };
        BlueprintRegistry registry = new BlueprintRegistry();
        // low starts highest at 9, but its second registration at 1 replaces that, so it ends
        // last.
        registry.register(low, furnace, 9);
        registry.register(firstEqual, furnace, 3);
        // firstEqual and secondEqual share priority 3, so they must keep the order they were first
        // registered in.
        registry.register(secondEqual, furnace, 3);
        registry.register(nothing, furnace, 3);
        // Registered again: a second executor, and the last priority counts.
        registry.register(low, smelter, 1);

        BlueprintProvider snapshot = registry.snapshot();
        // Registered after the snapshot, so air must not appear among its craftables.
        registry.register(new Blueprint(List.of(), List.of(of("air", 1))), furnace, 0);

        assertEquals(List.of(firstEqual, secondEqual, low), snapshot.blueprintsFor(key("glass")));
        assertEquals(List.of(furnace, smelter), snapshot.executorsFor(low));
        assertEquals(Set.of(key("glass")), snapshot.craftables());
    }
}
