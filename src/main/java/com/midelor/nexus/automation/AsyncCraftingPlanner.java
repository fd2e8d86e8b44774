package com.midelor.nexus.automation;

import com.midelor.nexus.api.automation.BlueprintProvider;
import com.midelor.nexus.api.automation.CraftingPlan;
import com.midelor.nexus.api.resource.ResourceKey;
import com.midelor.nexus.api.storage.StorageView;
import com.midelor.nexus.storage.StorageSnapshot;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Plans crafts off the caller's thread.
 *
 * <p>This class takes a frozen snapshot of the inputs and runs the search on the given executor;
 * the caller gets a {@link CompletableFuture} it can poll or attach to.
 *
 * <p>The snapshot is essential, not a convenience. The {@link StorageView} passed in may be
 * mutable and owned by another thread, so the planner works on a copy taken at the time of the
 * call instead.
 */
public final class AsyncCraftingPlanner {

    private final Executor executor;

    /**
     * @param executor where planning runs
     */
    public AsyncCraftingPlanner(Executor executor) {
        this.executor = Objects.requireNonNull(executor, "executor must not be null");
    }

    /**
     * Plans {@code amount} of {@code resource} against a snapshot of {@code storage}.
     *
     * <p>Both inputs are captured before the task is submitted, so the result describes the world
     * as it was at the moment of the call regardless of when the worker runs. Cancelling the
     * returned future skips planning if it has not started, and is reported to the planner if it has.
     *
     * @param registry   the blueprint registry to plan against; captured as a snapshot
     *                   before planning starts
     * @param storage    the inventory the planner should treat as its starting stock; snapshotted
     * @param resource   the resource to produce
     * @param amount     how much to produce; must be positive
     * @param goal       {@link PlanGoal#EXACT} or {@link PlanGoal#LARGEST}
     * @return a future completing with the plan, or failing with the exception the planner threw
     */
    public CompletableFuture<CraftingPlan> plan(BlueprintRegistry registry,
                                                StorageView storage,
                                                ResourceKey resource,
                                                long amount,
                                                PlanGoal goal) {
        Objects.requireNonNull(registry, "registry must not be null");
        Objects.requireNonNull(resource, "resource must not be null");
        Objects.requireNonNull(goal, "goal must not be null");
        // Zero counts as invalid too; checked on the caller's thread so a bad amount throws at
        // once rather than through the future.
        if (amount <= 0L) {
            throw new IllegalArgumentException("amount of " + resource + " must be positive: " + amount);
        }

        // Snapshot on the calling thread: both inputs may be mutable, and the planner consults them
        // throughout the task. Reading live state from a worker thread would be a data race.
        StorageView stock = StorageSnapshot.of(storage);
        BlueprintProvider available = registry.snapshot();

        // Created here and completed by the worker, so the caller holds it before the task runs
        // and can cancel it early.
        CompletableFuture<CraftingPlan> result = new CompletableFuture<>();
        executor.execute(() -> {
            // A task cancelled while still queued exits here without building a planner; the
            // future already reports cancellation.
            if (result.isCancelled()) {
                return;
            }
            try {
                // Passing isCancelled as the stop check lets a cancel that arrives mid-search
                // reach the planner, which decides how to react.
                CraftingPlanner planner = new CraftingPlanner(available, stock, result::isCancelled);
                // Any goal other than LARGEST, which today means EXACT, takes the exact-amount
                // path.
                result.complete(goal == PlanGoal.LARGEST
                        ? planner.planLargest(resource, amount)
                        : planner.plan(resource, amount));
            } catch (RuntimeException e) {
                // Complete rather than let the executor swallow it: a future that never settles is
                // indistinguishable from a plan that is still running.
                result.completeExceptionally(e);
            }
        });
        // Returned straight away; the executor may not have started the task yet.
        return result;
    }
}
