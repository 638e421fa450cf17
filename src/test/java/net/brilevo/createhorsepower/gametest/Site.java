package net.brilevo.createhorsepower.gametest;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.AnimalPowerEngine;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.registry.BlockRegister;

/**
 * A crank built on a test's blank area as a player would: the walkway ring one below, then the block. The blank
 * structures hold no blocks, so every test lays its own floor.
 */
record Site(GameTestHelper h, BlockPos rel, AbstractHorseCrankBlockEntity crank) {
	static Site of(GameTestHelper h, BlockPos rel, float radius) {
		for (BlockPos offset : AnimalPowerEngine.generateOffsetsForRadius(radius)) h.setBlock(rel.offset(offset), Blocks.STONE);
		h.setBlock(rel, BlockRegister.HORSE_CRANK.get());
		return new Site(h, rel, (AbstractHorseCrankBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(rel)));
	}

	static Site of(GameTestHelper h, float radius) {
		return of(h, new BlockPos(4, 2, 4), radius);
	}

	/** Runs each step {@code gap} ticks after the one before, then succeeds. */
	static void steps(GameTestHelper h, int gap, Runnable... steps) {
		for (int i = 0; i < steps.length; i++) h.runAfterDelay((long) gap * (i + 1), steps[i]);
		h.runAfterDelay((long) gap * steps.length, h::succeed);
	}

	BlockPos pos() {
		return h.absolutePos(rel);
	}

	ServerLevel level() {
		return h.getLevel();
	}

	AnimalPowerEngine engine() {
		return crank.engine();
	}

	<M extends Mob> M spawn(EntityType<M> type) {
		M mob = h.spawn(type, rel.offset(2, 0, 0));
		if (mob instanceof AbstractHorse horse) horse.setTamed(true);
		return mob;
	}

	/** What a working attach leaves: the claim, the markers, the leash to the crank's knot. */
	void attach(Mob mob) {
		h.assertTrue(engine().attachWorker(mob, WorkerResolver.resolve(mob)), "attach refused " + mob.getType());
		mob.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(level(), pos()), true);
	}

	/** A mock player next to the crank (a lead breaks past 10 blocks) holding a lead. */
	Player player(GameType type) {
		Player player = h.makeMockPlayer(type);
		player.moveTo(pos().getX() + 1.5, pos().getY(), pos().getZ() + 0.5, 0, 0);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
		return player;
	}

	ServerPlayer serverPlayer() {
		return new ServerPlayer(level().getServer(), level(), new GameProfile(UUID.randomUUID(), "p"), ClientInformation.createDefault());
	}

	/** A right click on the crank with the lead the player holds. */
	void useLead(Player player) {
		h.useBlock(rel, player);
	}

	/** A right click on the crank with an empty main hand. */
	void useHand(Player player) {
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		h.useBlock(rel, player);
	}

	float speed() {
		return crank.getSpeed();
	}

	int leads() {
		return level().getEntitiesOfClass(ItemEntity.class, new AABB(pos()).inflate(12), item -> item.getItem().is(Items.LEAD)).size();
	}

	boolean claims(Entity mob) {
		return mob.getUUID().equals(engine().getWorkerUuid());
	}

	void assertWorking(Mob mob, String what) {
		h.assertTrue(claims(mob) && speed() != 0 && mob.isNoAi(), what + ": not working (speed " + speed() + ")");
	}

	/** Claim, both markers and the leash gone, the AI it had before. */
	void assertReleased(Mob mob, String what) {
		h.assertTrue(engine().getWorkerUuid() == null, what + ": crank still claims a worker");
		h.assertTrue(!WorkerAttachmentControl.hasMarker(mob) && !WorkerActivityControl.hasMarker(mob), what + ": markers left");
		h.assertTrue(!mob.isNoAi() && mob.getLeashData() == null, what + ": AI or leash not restored");
	}
}
