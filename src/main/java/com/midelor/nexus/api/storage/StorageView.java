package com.midelor.nexus.api.storage;

import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;

import java.util.List;

/**
 * Read access to a storage's contents. The caller's live storage implements it.
 */
public interface StorageView {

    /**
     * Returns how much of {@code resource} is held; {@code 0} for what is not held.
     */
    long amountOf(ResourceKey resource);

    /**
     * Returns every entry held; one resource may appear in several entries.
     */
    List<ResourceAmount> contents();
}
