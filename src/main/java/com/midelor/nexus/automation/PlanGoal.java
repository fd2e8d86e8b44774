package com.midelor.nexus.automation;

/**
 * What {@link AsyncCraftingPlanner#plan} asks the planner to achieve.
 */
public enum PlanGoal {

    /**
     * Plan for exactly the requested amount.
     */
    EXACT,

    /**
     * Plan for the largest amount that can actually be met.
     */
    LARGEST
}
