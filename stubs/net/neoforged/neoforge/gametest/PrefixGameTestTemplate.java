/* Stand-in for NeoForge's PrefixGameTestTemplate (21.1): false uses template names as given; the launcher knows no other. */
package net.neoforged.neoforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate {
    boolean value() default true;
}
