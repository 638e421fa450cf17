/* Stand-in for Jade's ITooltip (1.21.1): the lines of a tooltip. */
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component line);
}
