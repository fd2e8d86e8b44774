/*
 * Checks CraftingPlanner directly on registry snapshots in three cases. It falls back from a
 * higher-priority blueprint whose input is absent. A loop between two blueprints ends as a missing
 * amount instead of recursing. A stop check that turns true once the search has begun cancels the
 * plan.
 */
package com.midelor.nexus.automation;

import static com.midelor.nexus.Fixtures.key;
import static com.midelor.nexus.Fixtures.of;
import static com.midelor.nexus.Fixtures.storage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintExecutor;
import com.midelor.nexus.api.automation.CraftingPlan;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CraftingPlannerTest {

    private final BlueprintRegistry registry = new BlueprintRegistry();
    private final BlueprintExecutor machine = new BlueprintExecutor() { };

    @Test
    void fallsBackToALowerPriorityBlueprintWhenTheFirstLacksInputs() {
        Blueprint fromDiamond = new Blueprint(List.of(of("diamond", 1)), List.of(of("pick", 1)));
        Blueprint fromIron = new Blueprint(List.of(of("iron", 3)), List.of(of("pick", 1)));
        registry.register(fromDiamond, machine, 5);
        registry.register(fromIron, machine, 1);

        // fromDiamond, at priority 5, is tried first, and with no diamond its copy lacks 1
        // diamond. The iron route, met by the 3 iron held, is kept, and the discarded copy leaves
        // no fromDiamond craft in the plan.
        CraftingPlan plan = new CraftingPlanner(registry.snapshot(), storage(List.of(of("iron", 3))), () -> false)
                .plan(key("pick"), 1);

        assertEquals(Map.of(fromIron, 1L), plan.crafts());
        assertEquals(Map.of(), plan.missing());
    }

    @Test
    void loopEndsInMissingAndCancelStopsMidSearch() {
        // Ingot is made from block and block from ingot, so the search runs into a loop.
        registry.register(new Blueprint(List.of(of("block", 1)), List.of(of("ingot", 9))), machine, 0);
        registry.register(new Blueprint(List.of(of("ingot", 9)), List.of(of("block", 1))), machine, 0);

        // Trace: no ingot is held, so one block-to-ingot run needs 1 block, and that block's run
        // needs 9 ingot again. Ingot is already in the chain, so those 9 are listed as missing.
        CraftingPlan plan = new CraftingPlanner(registry.snapshot(), storage(List.of()), () -> false)
                .plan(key("ingot"), 9);
        assertEquals(Map.of(key("ingot"), 9L), plan.missing());

        // Answers true only once the search is under way, as a cancel arriving mid-search does.
        AtomicInteger steps = new AtomicInteger();
        // The stop check is read at the start of each need step. The first read, for ingot, counts
        // 1 and goes on; the second, for block, counts 2 and throws.
        CraftingPlanner cancelled =
                new CraftingPlanner(registry.snapshot(), storage(List.of()), () -> steps.incrementAndGet() > 1);
        assertThrows(CancellationException.class, () -> cancelled.plan(key("ingot"), 9));
    }
}
