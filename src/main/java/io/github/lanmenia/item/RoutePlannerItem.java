/*
 * Drives the route planner item from a PlannerSelection kept in each stack's planner_selection tag
 * and read back on every use and tooltip. Clicking a block either applies one pending move or
 * insert edit to the selected route or appends a new node. The result is saved in RouteStore and
 * pushed to the client through ModNetwork. The other use handler toggles recording through
 * RouteRecorder or opens the planner screen. Block clicks are refused while a recording runs.
 */
package io.github.lanmenia.item;

import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.route.PendingNodeEdits;
import io.github.lanmenia.route.RouteRecorder;
import io.github.lanmenia.route.RouteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The route planner tool:
 * <ul>
 *   <li>Right-click: open the planner screen via {@link ModNetwork}</li>
 *   <li>Shift + right-click: toggle movement recording for the selected route</li>
 *   <li>Use on a block: add a route node above it (with the player's yaw), or apply a pending
 *   move/insert edit for the selected route</li>
 * </ul>
 */
public class RoutePlannerItem extends Item {

	/**
	 * setSelection writes the encoded record under this key, and selection reads it back from
	 * here.
	 */
	private static final String SELECTION_TAG = "planner_selection";

	public RoutePlannerItem(Properties properties) {
		super(properties);
	}

	/**
	 * A missing tag and a tag the codec rejects both give PlannerSelection.EMPTY, so callers never
	 * get null.
	 */
	public static PlannerSelection selection(ItemStack stack) {
		CompoundTag tag = stack.m_41737_(SELECTION_TAG);
		if (tag == null) {
			return PlannerSelection.EMPTY;
		}
		return PlannerSelection.CODEC.parse(NbtOps.f_128958_, tag).result().orElse(PlannerSelection.EMPTY);
	}

	/**
	 * If encoding fails, the stack keeps its previous tag unchanged.
	 */
	public static void setSelection(ItemStack stack, PlannerSelection selection) {
		PlannerSelection.CODEC.encodeStart(NbtOps.f_128958_, selection).result()
			.ifPresent(encoded -> stack.m_41700_(SELECTION_TAG, encoded));
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Only a ServerPlayer in a level whose f_46443_ flag is false gets past this check; the
		// returned result passes that flag to m_19092_.
		if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResultHolder.m_19092_(stack, level.f_46443_);
		}
		// The m_6144_ branch toggles recording; otherwise ModNetwork opens the planner screen for
		// this stack.
		if (player.m_6144_()) {
			toggleRecording(serverPlayer, stack);
		} else {
			ModNetwork.openPlannerScreen(serverPlayer, stack);
		}
		return InteractionResultHolder.m_19092_(stack, false);
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Player player = context.m_43723_();
		Level level = context.m_43725_();
		if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.m_19078_(level.f_46443_);
		}

		ItemStack stack = context.m_43722_();
		PlannerSelection selection = selection(stack);
		Optional<String> routeName = selection.route();

		// Three refusals come first, each with a red message and FAIL: no route chosen, a
		// recording running for this player, or a route saved in another dimension.
		if (routeName.isEmpty()) {
			serverPlayer.m_213846_(Component.m_237115_("lanmenia.message.no_route_selected")
				.m_130940_(ChatFormatting.RED));
			return InteractionResult.FAIL;
		}
		if (RouteRecorder.get().isRecording(serverPlayer)) {
			serverPlayer.m_213846_(Component.m_237115_("lanmenia.message.recording_in_progress")
				.m_130940_(ChatFormatting.RED));
			return InteractionResult.FAIL;
		}

		RouteStore store = RouteStore.get(serverPlayer.m_284548_());
		// An unknown name yields a new empty route in the player's current dimension, so it always
		// passes the dimension check and is stored by the first put.
		Route route = store.find(routeName.get()).orElseGet(() -> Route.empty(routeName.get(), serverPlayer.m_9236_().m_46472_()));
		if (!route.dimension().equals(serverPlayer.m_9236_().m_46472_())) {
			serverPlayer.m_213846_(Component.m_237110_("lanmenia.error.wrong_dimension",
				route.dimensionId().toString()).m_130940_(ChatFormatting.RED));
			return InteractionResult.FAIL;
		}

		Vec3 position = Vec3.m_82539_(context.m_8083_().m_7494_());
		// The pending edit is removed even when it belongs to another route or names a node the
		// route no longer has, so a stale edit never fires later.
		Optional<PendingNodeEdits.Pending> pending = PendingNodeEdits.take(serverPlayer.m_20148_());
		// The edit applies only to the same route name with an index inside the node list. For a
		// 3-node route, index 2 applies but index 3 falls through, and the click appends a node
		// instead.
		if (pending.isPresent() && pending.get().route().equals(route.name())
				&& pending.get().index() >= 0 && pending.get().index() < route.size()) {
			Route edited = applyPending(route, pending.get(), position, serverPlayer.m_146908_());
			store.put(edited);
			// Pitch 1.8 here against 1.4 on append makes an edit sound different from an add.
			level.m_5594_(null, context.m_8083_(), SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS,
				0.6f, 1.8f);
			// The index is shown plus one, so stored index 0 reads as node 1.
			serverPlayer.m_213846_(Component.m_237110_(pending.get().kind() == PendingNodeEdits.Kind.MOVE
					? "lanmenia.message.node_moved" : "lanmenia.message.node_inserted",
				pending.get().index() + 1, edited.name()));
			ModNetwork.sendRouteVisualization(serverPlayer, edited);
			// Edits also refresh the route editor, while a plain append only refreshes the
			// visualization.
			ModNetwork.sendRouteEditor(serverPlayer, edited);
			return InteractionResult.SUCCESS;
		}

		// The new node takes m_146908_ as its yaw. The message then shows the new size, which is
		// the added node's 1-based number.
		Route updated = route.plus(RouteNode.of(position, serverPlayer.m_146908_()));
		store.put(updated);
		level.m_5594_(null, context.m_8083_(), SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS,
			0.6f, 1.4f);
		serverPlayer.m_213846_(Component.m_237110_("lanmenia.message.node_added",
			updated.size(), updated.name()));
		ModNetwork.sendRouteVisualization(serverPlayer, updated);
		return InteractionResult.SUCCESS;
	}

	/**
	 * Works on a copy of the node list and returns a new route through withNodes; the caller has
	 * already checked that 0 <= index < size.
	 */
	private static Route applyPending(Route route, PendingNodeEdits.Pending pending, Vec3 position, float yaw) {
		int index = pending.index();
		List<RouteNode> nodes = new ArrayList<>(route.nodes());
		switch (pending.kind()) {
			// MOVE replaces the node with its movedTo result and ignores the yaw argument.
			case MOVE -> nodes.set(index, nodes.get(index).movedTo(position));
			// INSERT_AFTER puts the new node at index + 1. With index 2 in a 3-node list that is
			// position 3, the end, which add accepts.
			case INSERT_AFTER -> nodes.add(index + 1, RouteNode.of(position, yaw));
		}
		return route.withNodes(nodes);
	}

	private void toggleRecording(ServerPlayer player, ItemStack stack) {
		RouteRecorder recorder = RouteRecorder.get();
		// An empty result from stop means nothing was stored, and the player is told the recording
		// was too short.
		if (recorder.isRecording(player)) {
			Optional<Route> stored = recorder.stop(player);
			if (stored.isPresent()) {
				player.m_213846_(Component.m_237110_("lanmenia.message.record_stopped",
					stored.get().name(), stored.get().size()));
				ModNetwork.sendRouteVisualization(player, stored.get());
			} else {
				player.m_213846_(Component.m_237115_("lanmenia.message.record_too_short")
					.m_130940_(ChatFormatting.RED));
			}
			return;
		}

		// Starting a recording needs a selected route. An existing route with that name only draws
		// a yellow overwrite warning, and recording starts anyway.
		Optional<String> routeName = selection(stack).route();
		if (routeName.isEmpty()) {
			player.m_213846_(Component.m_237115_("lanmenia.message.no_route_selected")
				.m_130940_(ChatFormatting.RED));
			return;
		}
		RouteStore store = RouteStore.get(player.m_284548_());
		store.find(routeName.get()).ifPresent(existing -> player.m_213846_(
			Component.m_237110_("lanmenia.message.record_overwrite", existing.name(), existing.size())
				.m_130940_(ChatFormatting.YELLOW)));
		recorder.start(player, routeName.get());
		player.m_213846_(Component.m_237110_("lanmenia.message.record_started", routeName.get()));
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		PlannerSelection selection = selection(stack);
		// A missing route shows as "-", and speed shows as a whole percent: 0.7 becomes
		// Math.round(70.0), which is 70.
		tooltip.add(Component.m_237110_("lanmenia.tooltip.route", selection.route().orElse("-"))
			.m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237110_("lanmenia.tooltip.speed", Math.round(selection.speed() * 100))
			.m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_(selection.loop() ? "lanmenia.tooltip.loop_on" : "lanmenia.tooltip.loop_off")
			.m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("lanmenia.tooltip.usage")
			.m_130940_(ChatFormatting.DARK_GRAY));
	}
}
