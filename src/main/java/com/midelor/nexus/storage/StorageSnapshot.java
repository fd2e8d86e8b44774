package com.midelor.nexus.storage;

import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;
import com.midelor.nexus.api.storage.StorageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A copy of another {@link StorageView}'s amounts, taken once and never refreshed.
 *
 * <p>A live {@link StorageView} may be mutable and owned by another thread, so querying it from
 * elsewhere is a data race. This captures the contents once, up front, and never consults the
 * source again.
 */
public final class StorageSnapshot implements StorageView {

    private final Map<ResourceKey, Long> amounts;
    private final List<ResourceAmount> contents;

    private StorageSnapshot(Map<ResourceKey, Long> amounts, List<ResourceAmount> contents) {
        this.amounts = amounts;
        this.contents = contents;
    }

    /**
     * Captures {@code storage}'s contents at the moment of the call.
     *
     * <p>Amounts of the same resource listed more than once are summed.
     */
    public static StorageSnapshot of(StorageView storage) {
        Objects.requireNonNull(storage, "storage must not be null");
        // Copied so that later changes to the source's list cannot reach the snapshot.
        List<ResourceAmount> held = List.copyOf(storage.contents());

        // Sum each resource across all entries that hold it.
        Map<ResourceKey, Long> amounts = HashMap.newHashMap(held.size());
        for (ResourceAmount amount : held) {
            // Duplicate entries add up: two entries of 16 and 48 for one resource give amountOf
            // 64. Long::sum does not check for overflow.
            amounts.merge(amount.resource(), amount.amount(), Long::sum);
        }
        // contents keeps the copy as listed, so duplicates stay separate there.
        return new StorageSnapshot(Collections.unmodifiableMap(amounts), held);
    }

    /** {@inheritDoc} */
    @Override
    public long amountOf(ResourceKey resource) {
        // A resource that was never seen reads as 0, the same as one that was captured empty.
        return amounts.getOrDefault(resource, 0L);
    }

    /** {@inheritDoc} — the source's contents as they were at capture time. */
    @Override
    public List<ResourceAmount> contents() {
        return contents;
    }
}
