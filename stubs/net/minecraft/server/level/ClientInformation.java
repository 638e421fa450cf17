/* Stand-in for Minecraft's ClientInformation (1.21.1): a client's settings; none are kept here. */
package net.minecraft.server.level;

public record ClientInformation() {
    public static ClientInformation createDefault() { return new ClientInformation(); }
}
