package com.midelor.nexus.automation;

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintExecutor;
import com.midelor.nexus.api.automation.BlueprintProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The live set of blueprints the caller's machines offer.
 *
 * <p>Not thread-safe: it is meant to be changed and read on the caller's thread, and
 * {@link AsyncCraftingPlanner} takes a {@link #snapshot()} there before planning elsewhere.
 */
public final class BlueprintRegistry {

    // Linked so that blueprints of equal priority keep the order they were first registered in.
    private final Map<Blueprint, List<BlueprintExecutor>> offered = new LinkedHashMap<>();
    /**
     * Ordering comes from offered; this map only supplies each blueprint's number.
     */
    private final Map<Blueprint, Integer> priorityOf = new HashMap<>();

    /**
     * Offers {@code blueprint} through {@code executor}. One blueprint may be offered by several
     * executors; the last priority given for it counts.
     *
     * @param priority higher is tried first
     */
    public void register(Blueprint blueprint, BlueprintExecutor executor, int priority) {
        // Both checks come before either map changes, so a rejected call leaves no partial entry.
        Objects.requireNonNull(blueprint, "blueprint must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        // A blueprint equal to one already registered joins its entry. An executor offered twice
        // is added twice.
        offered.computeIfAbsent(blueprint, key -> new ArrayList<>()).add(executor);
        // This overwrites, so the priority given last applies to the blueprint however many
        // executors offer it.
        priorityOf.put(blueprint, priority);
    }

    /**
     * Returns an immutable view of what is registered now; later registrations do not reach it.
     */
    public BlueprintProvider snapshot() {
        return offered.isEmpty() ? BlueprintIndex.EMPTY : BlueprintIndex.of(offered, priorityOf);
    }
}
