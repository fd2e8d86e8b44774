package com.midelor.nexus.api.automation;

import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;

import java.util.List;

/**
 * One way of crafting: what a single run consumes and what it produces.
 *
 * @param inputs  what one run consumes
 * @param outputs what one run produces
 */
public record Blueprint(List<ResourceAmount> inputs, List<ResourceAmount> outputs) {

    /**
     * Copies both lists: a blueprint is a map key read on the planning thread, so it must not
     * change after construction.
     */
    public Blueprint {
        // List.copyOf also throws NullPointerException on a null list or a null entry. Because a
        // record compares by value, blueprints with equal lists are one map key.
        inputs = List.copyOf(inputs);
        outputs = List.copyOf(outputs);
    }

    /**
     * Returns how much of {@code resource} one run produces, summed over every output entry for it.
     */
    public long outputOf(ResourceKey resource) {
        long total = 0L;
        for (ResourceAmount output : outputs) {
            // Several entries for the same resource add up, and the result is 0 when the resource
            // is not an output.
            if (output.resource().equals(resource)) {
                total += output.amount();
            }
        }
        return total;
    }
}
