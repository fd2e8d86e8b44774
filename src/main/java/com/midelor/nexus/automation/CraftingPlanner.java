package com.midelor.nexus.automation;

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintProvider;
import com.midelor.nexus.api.automation.CraftingPlan;
import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;
import com.midelor.nexus.api.storage.StorageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/**
 * Works out which blueprints to run, and how often, to produce a resource from a stock.
 *
 * <p>Runs on one thread against inputs that do not change while it works.
 */
final class CraftingPlanner {

    private final BlueprintProvider blueprints;
    private final StorageView stock;
    private final BooleanSupplier stopCheck;

    /**
     * @param stopCheck consulted at every step; once it answers true the planner gives up
     */
    CraftingPlanner(BlueprintProvider blueprints, StorageView stock, BooleanSupplier stopCheck) {
        this.blueprints = Objects.requireNonNull(blueprints, "blueprints must not be null");
        this.stock = Objects.requireNonNull(stock, "stock must not be null");
        this.stopCheck = Objects.requireNonNull(stopCheck, "stopCheck must not be null");
    }

    /**
     * Plans exactly {@code amount} of {@code resource}; what cannot be had is listed as missing.
     *
     * @throws CancellationException when the stop check answers true
     */
    CraftingPlan plan(ResourceKey resource, long amount) {
        Attempt attempt = new Attempt();
        need(resource, amount, attempt, new HashSet<>());
        // The amount is the one asked for even when missing is not empty, so callers must check
        // missing.
        return new CraftingPlan(resource, amount, attempt.crafts, attempt.missing);
    }

    /**
     * Plans the largest amount up to {@code amount} that has nothing missing, found by bisection;
     * a plan of amount 0 when not even 1 can be met.
     *
     * @throws CancellationException when the stop check answers true
     */
    CraftingPlan planLargest(ResourceKey resource, long amount) {
        // Returned when not even 1 can be met.
        CraftingPlan best = new CraftingPlan(resource, 0L, Map.of(), Map.of());
        long low = 0L;
        long high = amount;
        // This assumes that if an amount can be met, every smaller one can too. Each step is a
        // full plan. For 8 torches from the test chest it tries 4 (met), 6 and 5 (not met), and
        // returns 4.
        while (low < high) {
            // Rounds up so that the range shrinks even when low and high are one apart.
            long middle = low + (high - low + 1) / 2;
            CraftingPlan candidate = plan(resource, middle);
            if (candidate.missing().isEmpty()) {
                best = candidate;
                low = middle;
            } else {
                // The middle failed, so it is excluded. Without the rounded-up middle, low =
                // middle could repeat forever.
                high = middle - 1;
            }
        }
        return best;
    }

    /**
     * Meets {@code amount} of {@code resource} from the working stock, crafting the shortfall.
     *
     * @param chain the resources being crafted further up, so that a loop ends instead of recursing
     */
    private void need(ResourceKey resource, long amount, Attempt attempt, Set<ResourceKey> chain) {
        // Checked on every need, not only between plans, so a cancel stops a deep search part way.
        if (stopCheck.getAsBoolean()) {
            throw new CancellationException("planning of " + resource + " was cancelled");
        }
        // What this route can use is the stock plus what it has already used or made. It takes at
        // most amount.
        long taken = Math.min(amount, stock.amountOf(resource) + attempt.change(resource));
        attempt.add(resource, -taken);
        long shortfall = amount - taken;
        if (shortfall == 0L) {
            return;
        }
        List<Blueprint> found = blueprints.blueprintsFor(resource);
        // The empty check comes first, so a resource with no blueprints never enters chain and
        // needs no removal. A failed add means the resource is already being crafted further up,
        // and it is counted missing instead of recursing.
        if (found.isEmpty() || !chain.add(resource)) {
            attempt.missing.merge(resource, shortfall, Long::sum);
            return;
        }
        // Each blueprint is tried on a copy so that a failed route leaves no trace. When none
        // succeeds, the first one's attempt is kept: missing then names what the top route lacks.
        Attempt kept = null;
        for (Blueprint blueprint : found) {
            Attempt tried = attempt.copy();
            craft(blueprint, resource, shortfall, tried, chain);
            // The copy starts with the parent's missing, so equal maps mean this route added
            // nothing missing.
            boolean met = tried.missing.equals(attempt.missing);
            if (kept == null || met) {
                kept = tried;
            }
            if (met) {
                break;
            }
        }
        // Removed after trying, since chain marks only the current path and a sibling branch may
        // craft the same resource again.
        chain.remove(resource);
        // This replaces rather than merges, since kept began as a copy of this attempt and already
        // holds all of it.
        attempt.takeFrom(kept);
    }

    /**
     * Runs {@code blueprint} often enough to make {@code shortfall} of {@code resource}, and takes
     * that shortfall from what it made; surplus and by-products stay in the working stock.
     */
    private void craft(Blueprint blueprint, ResourceKey resource, long shortfall,
                       Attempt attempt, Set<ResourceKey> chain) {
        long perRun = blueprint.outputOf(resource);
        // Rounds up: a shortfall of 10 at 4 per run gives 3 runs and 12 made, and 2 stay as
        // surplus.
        long runs = (shortfall + perRun - 1) / perRun;
        attempt.crafts.merge(blueprint, runs, Long::sum);
        // Inputs are taken before this blueprint's outputs are credited, so a run cannot consume
        // its own output.
        for (ResourceAmount input : blueprint.inputs()) {
            need(input.resource(), input.amount() * runs, attempt, chain);
        }
        for (ResourceAmount output : blueprint.outputs()) {
            attempt.add(output.resource(), output.amount() * runs);
        }
        // The calling need already took what was available, so the shortfall is consumed here out
        // of what was just made.
        attempt.add(resource, -shortfall);
    }

    /**
     * One route's bookkeeping: the stock it has used or left over, its crafts and what it lacks.
     */
    private static final class Attempt {
        // Added to the stock's own amount: negative for what was used, positive for what was made.
        private Map<ResourceKey, Long> changes = new HashMap<>();
        private Map<Blueprint, Long> crafts = new LinkedHashMap<>();
        private Map<ResourceKey, Long> missing = new LinkedHashMap<>();

        long change(ResourceKey resource) {
            return changes.getOrDefault(resource, 0L);
        }

        void add(ResourceKey resource, long amount) {
            changes.merge(resource, amount, Long::sum);
        }

        Attempt copy() {
            Attempt copy = new Attempt();
            // Each map is copied, and Long values are immutable, so the copy and the original
            // change independently.
            copy.changes.putAll(changes);
            copy.crafts.putAll(crafts);
            copy.missing.putAll(missing);
            return copy;
        }

        void takeFrom(Attempt kept) {
            changes = kept.changes;
            crafts = kept.crafts;
            missing = kept.missing;
        }
    }
}
