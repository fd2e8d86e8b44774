package com.midelor.nexus.api.resource;

import java.util.Objects;

/**
 * Names a resource the storage can hold, such as an item or a fluid.
 *
 * @param id the resource's identifier
 */
public record ResourceKey(String id) {

    public ResourceKey {
        // Keys compare by id, so keys built from the same id are the same map key.
        Objects.requireNonNull(id, "id must not be null");
    }
}
