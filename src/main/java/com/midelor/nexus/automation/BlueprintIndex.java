package com.midelor.nexus.automation;

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintExecutor;
import com.midelor.nexus.api.automation.BlueprintProvider;
import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link BlueprintProvider} over a fixed set of blueprints.
 *
 * <p>Indexes each blueprint under every resource it declares as an output, so lookup is a map
 * hit rather than a scan of every blueprint.
 */
final class BlueprintIndex implements BlueprintProvider {

    /**
     * Holds no blueprints at all, so every lookup returns an empty result.
     */
    static final BlueprintIndex EMPTY =
            new BlueprintIndex(Map.of(), Map.of(), Set.of());

    private final Map<ResourceKey, List<Blueprint>> byOutput;
    private final Map<Blueprint, List<BlueprintExecutor>> executors;
    private final Set<ResourceKey> craftables;

    private BlueprintIndex(Map<ResourceKey, List<Blueprint>> byOutput,
                           Map<Blueprint, List<BlueprintExecutor>> executors,
                           Set<ResourceKey> craftables) {
        this.byOutput = byOutput;
        this.executors = executors;
        this.craftables = craftables;
    }

    /**
     * Builds an index over the blueprints held as map keys, carrying across their executor lists.
     * {@link #blueprintsFor} orders its result by {@code priorityOf}.
     */
    static BlueprintIndex of(Map<Blueprint, List<BlueprintExecutor>> offered,
                             Map<Blueprint, Integer> priorityOf) {
        Map<ResourceKey, List<Blueprint>> byOutput = new HashMap<>();
        Map<Blueprint, List<BlueprintExecutor>> executors = new LinkedHashMap<>();
        // Insertion order follows the iteration order of offered, so craftables lists outputs in
        // the order they were first seen.
        Set<ResourceKey> craftables = new LinkedHashSet<>();

        for (Map.Entry<Blueprint, List<BlueprintExecutor>> entry : offered.entrySet()) {
            Blueprint blueprint = entry.getKey();
            // Each executor list is copied so that later edits to the caller's map cannot reach
            // the index.
            executors.put(blueprint, List.copyOf(entry.getValue()));

            for (ResourceKey output : outputsOf(blueprint)) {
                craftables.add(output);
                // Lists are kept sorted during insertion, so a lookup never has to sort.
                insertByPriority(byOutput.computeIfAbsent(output, key -> new ArrayList<>()),
                                 blueprint, priorityOf);
            }
        }

        // Make the lists immutable — every query hands them out.
        byOutput.replaceAll((resource, found) -> Collections.unmodifiableList(found));

        return new BlueprintIndex(
                Collections.unmodifiableMap(byOutput),
                Collections.unmodifiableMap(executors),
                Collections.unmodifiableSet(craftables));
    }

    @Override
    public List<Blueprint> blueprintsFor(ResourceKey resource) {
        // A resource with no blueprint gets a shared empty list, never null.
        return byOutput.getOrDefault(resource, List.of());
    }

    @Override
    public List<BlueprintExecutor> executorsFor(Blueprint blueprint) {
        return executors.getOrDefault(blueprint, List.of());
    }

    @Override
    public Set<ResourceKey> craftables() {
        return craftables;
    }

    /**
     * The resources a blueprint creates stock of. An all-zero output is not one — promising to
     * produce nothing is not making it.
     */
    private static Set<ResourceKey> outputsOf(Blueprint blueprint) {
        Set<ResourceKey> outputs = new LinkedHashSet<>();
        for (ResourceAmount output : blueprint.outputs()) {
            // The amount comes from outputOf rather than output.amount(), so the check covers
            // everything the blueprint declares for that resource, not a single entry.
            if (blueprint.outputOf(output.resource()) > 0L) {
                outputs.add(output.resource());
            }
        }
        return outputs;
    }

    /**
     * Inserts {@code blueprint} so the list stays in descending priority, placing a newcomer AFTER existing
     * blueprints of equal priority. That makes equal-priority blueprints with a common output resolve
     * in the order they were offered.
     */
    private static void insertByPriority(List<Blueprint> sorted,
                                         Blueprint blueprint,
                                         Map<Blueprint, Integer> priorityOf) {
        // Unboxing throws NullPointerException when priorityOf has no entry for a blueprint, so
        // every offered blueprint needs a priority.
        int rank = priorityOf.get(blueprint);
        int position = 0;
        // The comparison is >= rather than >, so the loop walks past equal ranks. With priorities
        // 5, 3, 3, a new blueprint of rank 3 lands at index 3, after both existing 3s.
        while (position < sorted.size() && priorityOf.get(sorted.get(position)) >= rank) {
            position++;
        }
        sorted.add(position, blueprint);
    }
}
