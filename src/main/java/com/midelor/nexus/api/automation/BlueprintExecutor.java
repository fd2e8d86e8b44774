package com.midelor.nexus.api.automation;

/**
 * The caller's machine that carries a blueprint out. The library only hands it back to the caller.
 */
public interface BlueprintExecutor {
}
