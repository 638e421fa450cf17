/* Stand-in for Minecraft's NbtAccounter (1.21.1): the read-size budget; never limits here. */
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
