/* Stand-in for Ponder's PonderSceneRegistrationHelper (1.21.1): records storyboards in PonderIndex. */
package net.createmod.ponder.api.registration;

import java.util.List;

public final class PonderSceneRegistrationHelper<T> {
    private final String modId;

    public PonderSceneRegistrationHelper(String modId) { this.modId = modId; }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(modId, List.of(components));
    }
}
