package com.midelor.nexus;

import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;
import com.midelor.nexus.api.storage.StorageView;

import java.util.List;

/**
 * Shorthands shared by the tests.
 */
public final class Fixtures {

    private Fixtures() {
    }

    public static ResourceKey key(String id) {
        return new ResourceKey(id);
    }

    public static ResourceAmount of(String id, long amount) {
        return new ResourceAmount(key(id), amount);
    }

    /** A caller's live storage that hands out {@code held} itself, as a mutable source may. */
    public static StorageView storage(List<ResourceAmount> held) {
        // amountOf sums every entry for a resource, so duplicate entries add up.
        return new StorageView() {
            @Override
            public long amountOf(ResourceKey resource) {
                return held.stream().filter(a -> a.resource().equals(resource))
                        .mapToLong(ResourceAmount::amount).sum();
            }

            @Override
            public List<ResourceAmount> contents() {
                // The list itself, not a copy: later changes to held show through, as a live
                // source's would.
                return held;
            }
        };
    }
}
