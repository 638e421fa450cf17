/* Stand-in for Minecraft's GameTest annotation (1.21.1): a game-test method, its structure and time limit. */
package net.minecraft.gametest.framework;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    int timeoutTicks() default 100;
}
