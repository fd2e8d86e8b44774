package com.midelor.nexus.api.automation;

import com.midelor.nexus.api.resource.ResourceKey;

import java.util.List;
import java.util.Set;

/**
 * The blueprints a planner may use.
 */
public interface BlueprintProvider {

    /**
     * Returns the blueprints that produce {@code resource}, highest priority first; empty if none.
     */
    List<Blueprint> blueprintsFor(ResourceKey resource);

    /**
     * Returns the executors that can carry {@code blueprint} out; empty if none.
     */
    List<BlueprintExecutor> executorsFor(Blueprint blueprint);

    /**
     * Returns every resource some blueprint produces.
     */
    Set<ResourceKey> craftables();
}
