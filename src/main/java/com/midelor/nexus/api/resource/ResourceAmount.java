package com.midelor.nexus.api.resource;

import java.util.Objects;

/**
 * A quantity of one resource.
 *
 * @param resource what is counted
 * @param amount   how much of it
 */
public record ResourceAmount(ResourceKey resource, long amount) {

    public ResourceAmount {
        // The amount is not checked, so zero and negative amounts are kept as given.
        Objects.requireNonNull(resource, "resource must not be null");
    }
}
