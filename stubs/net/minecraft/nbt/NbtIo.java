/* Stand-in for Minecraft's NbtIo (1.21.1): the real gzip binary NBT format (the tag types the game's data here uses:
   no short, byte-array or long-array tags). */
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    /**
     * The accounter goes unused, so no size check applies while reading.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        // The root's type byte is read and dropped, so any id is parsed as a compound; the game
        // throws IOException unless the root is a compound.
        data.readByte();
        data.readUTF();
        return (CompoundTag) read(data, Tag.TAG_COMPOUND);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(out, tag);
        }
    }

    /**
     * Nesting depth is unlimited here; the game stops reading past 512 levels.
     */
    private static Tag read(DataInput in, byte id) throws IOException {
        switch (id) {
            case Tag.TAG_LIST -> {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(in, type));
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag tag = new CompoundTag();
                for (byte type; (type = in.readByte()) != Tag.TAG_END; ) tag.put(in.readUTF(), read(in, type));
                return tag;
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ValueTag(id, a);
            }
            default -> {
                return new ValueTag(id, switch (id) {
                    case Tag.TAG_BYTE -> in.readByte();
                    case Tag.TAG_INT -> in.readInt();
                    case Tag.TAG_LONG -> in.readLong();
                    case Tag.TAG_FLOAT -> in.readFloat();
                    case Tag.TAG_DOUBLE -> in.readDouble();
                    case Tag.TAG_STRING -> in.readUTF();
                    default -> throw new IOException("Unsupported tag id " + id);
                });
            }
        }
    }

    private static void write(DataOutput out, Tag tag) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String key : c.getAllKeys()) {
                out.writeByte(c.get(key).getId());
                out.writeUTF(key);
                write(out, c.get(key));
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (Tag t : l) write(out, t);
        } else if (((ValueTag) tag).value() instanceof int[] a) {
            out.writeInt(a.length);
            for (int i : a) out.writeInt(i);
        } else {
            Object v = ((ValueTag) tag).value();
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> out.writeByte((Byte) v);
                case Tag.TAG_INT -> out.writeInt((Integer) v);
                case Tag.TAG_LONG -> out.writeLong((Long) v);
                case Tag.TAG_FLOAT -> out.writeFloat((Float) v);
                case Tag.TAG_DOUBLE -> out.writeDouble((Double) v);
                default -> out.writeUTF((String) v);
            }
        }
    }
}
