/* Stand-in for Ponder's SceneBuildingUtil (1.21.1): handed to storyboards; the stand-in offers no helpers. */
package net.createmod.ponder.api.scene;

public final class SceneBuildingUtil {
}
