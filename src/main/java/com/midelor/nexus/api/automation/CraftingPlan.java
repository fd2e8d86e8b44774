package com.midelor.nexus.api.automation;

import com.midelor.nexus.api.resource.ResourceKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of planning.
 *
 * @param resource what was asked for
 * @param amount   how much of it the plan delivers
 * @param crafts   how many times each blueprint runs
 * @param missing  what neither the stock nor any blueprint supplies; empty when the plan can be met
 */
public record CraftingPlan(ResourceKey resource,
                           long amount,
                           Map<Blueprint, Long> crafts,
                           Map<ResourceKey, Long> missing) {

    /**
     * Copies both maps, keeping their order, so the plan cannot change once handed out.
     */
    public CraftingPlan {
        // A null map throws here. Order is kept, so crafts stay in the order the planner first
        // merged them, outermost blueprint first.
        crafts = Collections.unmodifiableMap(new LinkedHashMap<>(crafts));
        missing = Collections.unmodifiableMap(new LinkedHashMap<>(missing));
    }
}
