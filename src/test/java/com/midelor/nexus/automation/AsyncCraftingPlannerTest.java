/*
 * Checks AsyncCraftingPlanner against a chest of 2 logs and 1 coal with the planks, stick and
 * torch chain, for an exact goal, a largest goal and cancellation. Runnable::run executes each
 * task on the calling thread, so join returns at once. A queue used as the executor holds the task
 * back instead, so the test decides when it runs.
 */
package com.midelor.nexus.automation;

import static com.midelor.nexus.Fixtures.key;
import static com.midelor.nexus.Fixtures.of;
import static com.midelor.nexus.Fixtures.storage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintExecutor;
import com.midelor.nexus.api.automation.CraftingPlan;
import com.midelor.nexus.api.storage.StorageView;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class AsyncCraftingPlannerTest {

    private static final Blueprint PLANKS = new Blueprint(List.of(of("log", 1)), List.of(of("planks", 4)));
    private static final Blueprint STICK = new Blueprint(List.of(of("planks", 2)), List.of(of("stick", 4)));
    private static final Blueprint TORCH =
            new Blueprint(List.of(of("stick", 1), of("coal", 1)), List.of(of("torch", 4)));

    private final BlueprintRegistry registry = new BlueprintRegistry();
    /**
     * Only 2 logs and 1 coal: the coal covers one torch run of 4, so any larger request lacks
     * coal.
     */
    private final StorageView chest = storage(List.of(of("log", 2), of("coal", 1)));

    AsyncCraftingPlannerTest() {
        BlueprintExecutor bench = new BlueprintExecutor() { };
        registry.register(PLANKS, bench, 0);
        registry.register(STICK, bench, 0);
        registry.register(TORCH, bench, 0);
    }

    @Test
    void exactPlanCraftsTheChainAndNamesWhatIsMissing() {
        // Trace for 8 torches: 2 torch runs need 2 sticks, so one stick run (2 of its 4 left
        // over). That run needs 2 planks, so one planks run using 1 of the 2 logs. The 2 coal meet
        // the 1 held, and 1 is missing because no blueprint makes coal.
        CraftingPlan plan = new AsyncCraftingPlanner(Runnable::run)
                .plan(registry, chest, key("torch"), 8, PlanGoal.EXACT).join();

        assertEquals(Map.of(TORCH, 2L, STICK, 1L, PLANKS, 1L), plan.crafts());
        assertEquals(Map.of(key("coal"), 1L), plan.missing());
    }

    @Test
    void largestPlanStopsAtWhatTheStockAllows() {
        // Bisection over 0..8 tries 4, which is met with the single coal. It then tries 6 and 5,
        // which both lack 1 coal, and settles on 4.
        CraftingPlan plan = new AsyncCraftingPlanner(Runnable::run)
                .plan(registry, chest, key("torch"), 8, PlanGoal.LARGEST).join();

        assertEquals(4L, plan.amount());
        assertEquals(Map.of(TORCH, 1L, STICK, 1L, PLANKS, 1L), plan.crafts());
        assertEquals(Map.of(), plan.missing());
    }

    @Test
    void cancelBeforeRunSkipsPlanningAndZeroAmountThrowsAtOnce() {
        Queue<Runnable> queued = new ArrayDeque<>();
        // The executor only queues each task, so nothing is planned until the test runs it.
        AsyncCraftingPlanner planner = new AsyncCraftingPlanner(queued::add);

        CompletableFuture<CraftingPlan> future = planner.plan(registry, chest, key("torch"), 8, PlanGoal.EXACT);
        future.cancel(false);
        // The queued task runs after the cancel, and the future must still report cancelled.
        queued.remove().run();

        assertTrue(future.isCancelled());
        assertThrows(IllegalArgumentException.class,
                () -> planner.plan(registry, chest, key("torch"), 0, PlanGoal.EXACT));
        // The one queued task was removed above, so an empty queue shows the zero-amount call was
        // rejected without queuing anything.
        assertTrue(queued.isEmpty());
    }
}
