// The README's example: the caller's part, as the game would play it, with a map for its live
// storage and a record for its machines. Run after the build:
//   java -cp target/classes example/PlanCrafts.java

import com.midelor.nexus.api.automation.Blueprint;
import com.midelor.nexus.api.automation.BlueprintExecutor;
import com.midelor.nexus.api.automation.CraftingPlan;
import com.midelor.nexus.api.resource.ResourceAmount;
import com.midelor.nexus.api.resource.ResourceKey;
import com.midelor.nexus.api.storage.StorageView;
import com.midelor.nexus.automation.AsyncCraftingPlanner;
import com.midelor.nexus.automation.BlueprintRegistry;
import com.midelor.nexus.automation.PlanGoal;
import com.midelor.nexus.automation.RequestThrottle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Plans torches against a small chest and prints the plans. */
public final class PlanCrafts {

    /** The game's live storage. */
    record Chest(Map<ResourceKey, Long> held) implements StorageView {
        public long amountOf(ResourceKey resource) {
            return held.getOrDefault(resource, 0L);
        }

        public List<ResourceAmount> contents() {
            // A map holds each key once, so every resource gives exactly one entry.
            return held.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
        }
    }

    /** One of the game's machines. */
    record Machine(String name) implements BlueprintExecutor { }

    public static void main(String[] args) throws Exception {
        Machine bench = new Machine("bench");
        Machine assembler = new Machine("assembler");
        BlueprintRegistry registry = new BlueprintRegistry();
        registry.register(new Blueprint(List.of(of("log", 1)), List.of(of("planks", 4))), bench, 0);
        // One log gives four planks, and two planks give four sticks, so two logs are more sticks
        // than either plan below uses.
        registry.register(new Blueprint(List.of(of("planks", 2)), List.of(of("stick", 4))), bench, 0);
        // Two ways to make torches: coal is tried first, charcoal when coal cannot be had.
        registry.register(new Blueprint(List.of(of("stick", 1), of("coal", 1)), List.of(of("torch", 4))), assembler, 5);
        // The plan records blueprints and their runs only, so which machine offers a route does
        // not change the result.
        registry.register(new Blueprint(List.of(of("stick", 1), of("charcoal", 1)), List.of(of("torch", 4))), bench, 1);
        // The chest holds no coal and no blueprint makes coal, so the coal route always lacks
        // coal. Two charcoal allow at most two charcoal runs, which is eight torches.
        Chest chest = new Chest(Map.of(new ResourceKey("log"), 2L, new ResourceKey("charcoal"), 2L));

        RequestThrottle throttle = new RequestThrottle(20);
        // A fresh throttle admits its first request. With a gap of 20, the next one is admitted
        // from tick 120.
        System.out.println("request at tick 100 admitted: " + throttle.tryAdmit(100));

        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            AsyncCraftingPlanner planner = new AsyncCraftingPlanner(worker);
            // Either route needs three runs for 12 torches. Coal lacks 3 and charcoal lacks 1, so
            // neither is met, and the top route is kept: missing coal 3.
            print(planner.plan(registry, chest, new ResourceKey("torch"), 12, PlanGoal.EXACT).get());
            // Bisection settles on 8: two charcoal runs, one stick run and one plank run, with
            // nothing missing.
            print(planner.plan(registry, chest, new ResourceKey("torch"), 64, PlanGoal.LARGEST).get());
        } finally {
            // The single-thread executor's thread is not a daemon, so without this the program
            // would not exit.
            worker.shutdown();
        }
    }

    private static ResourceAmount of(String id, long amount) {
        return new ResourceAmount(new ResourceKey(id), amount);
    }

    private static void print(CraftingPlan plan) {
        System.out.println(plan.amount() + " " + plan.resource().id() + ", missing " + plan.missing());
        plan.crafts().forEach((blueprint, runs) -> System.out.println("  " + runs + " x " + blueprint.outputs()));
    }
}
