/* Stand-in for the optional robot mod's oxhauler (createbionics:oxhauler): a mob with fuel and assembly
 * (both saved), its soundscape hook and one tool part entity. Only what the project calls or injects into. */
package net.dshbwlto.createbionics.entity.custom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

public class OxhaulerEntity extends Mob {
    /** The plough hitbox; a lead used on it belongs to the oxhauler. Not saved: it is rebuilt with its parent. */
    public final Part plough = new Part(this);
    /** How often the soundscape body ran, so a test can see whether the server skipped it. */
    public int soundScapeCalls;

    private int fuel;
    private int assembly;

    public OxhaulerEntity(EntityType<? extends OxhaulerEntity> type, Level level) {
        super(type, level);
    }

    public int getFuel() {
        return fuel;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }

    public int getAssembly() {
        return assembly;
    }

    public void setAssembly(int assembly) {
        this.assembly = assembly;
    }

    /** Fuel -1 never runs out. */
    public boolean isFueled() {
        return fuel > 0 || fuel == -1;
    }

    /** Ambient machine audio around the oxhauler; client-only work, so here it only counts. */
    public void playSoundScape(int radius, int height) {
        soundScapeCalls++;
    }

    /** The soundscape is played every tick, as the audio it stands for would be. */
    @Override
    public void tick() {
        super.tick();
        playSoundScape(16, 8);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Fuel", fuel);
        tag.putInt("Assembly", assembly);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        fuel = tag.getInt("Fuel");
        assembly = tag.getInt("Assembly");
    }

    /** A tool hitbox of the oxhauler. It is never added to a level and saves nothing. */
    public static final class Part extends PartEntity<OxhaulerEntity> {
        Part(OxhaulerEntity parent) {
            super(parent);
        }

        @Override
        public void addAdditionalSaveData(CompoundTag tag) {}

        @Override
        public void readAdditionalSaveData(CompoundTag tag) {}
    }
}
