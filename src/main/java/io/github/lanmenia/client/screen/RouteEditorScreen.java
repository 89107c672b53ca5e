/*
 * Client-side editor for one route that shows route-wide settings, a scrolling node list and the
 * selected node's settings, and turns each button press into a RouteEditActionPayload sent through
 * send. State arrives as an OpenRouteEditorPayload, in the constructor or through refresh, and
 * apply copies it into the mirror fields and re-clamps selected and scroll. m_7856_ builds the
 * widgets from that state and records the stop and speed row positions, which m_88315_ then uses
 * to draw text between their buttons. Selecting or scrolling changes only local fields and calls
 * m_232761_. Route edits are not applied here: the client sends a request and waits for the
 * server's payload.
 */
package io.github.lanmenia.client.screen;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.OpenRouteEditorPayload;
import io.github.lanmenia.network.RouteEditActionPayload;
import io.github.lanmenia.network.RouteEditorNode;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The route editor: a node list on the left and the selected node's settings
 * on the right. Edits are sent to the server and the resulting route comes
 * back through {@link #refresh} — the client never mutates nodes itself.
 */
public final class RouteEditorScreen extends Screen {

    /**
     * Panel size in pixels; left() and top() centre a panel of this size on the screen, and every
     * widget position is an offset from that corner.
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 330;
    private static final int LIST_WIDTH = 148;
    /**
     * Number of list rows shown at once: rows scroll through scroll + 7 are visible.
     */
    private static final int VISIBLE_ROWS = 8;
    private static final int ROW = 18;
    /**
     * Vertical advance between control rows: one ROW of height plus a 4-pixel gap.
     */
    private static final int STEP = 22;
    /**
     * Upper clamp for nudgeStop, in seconds; nodes store stop time in ticks at 20 per second.
     */
    private static final int MAX_STOP_SECONDS = 600;
    /**
     * Both the increment of the speed buttons and the lowest limit they can set.
     */
    private static final int SPEED_STEP = 10;

    /**
     * Copies of the last payload, replaced as a whole by apply. routeName also names the route in
     * every outgoing action.
     */
    private String routeName;
    private String mode;
    private List<RouteEditorNode> nodes;
    /**
     * Lane offset in tenths of a block: laneLabel divides by 10, and the arrows send steps of 5
     * tenths.
     */
    private int laneOffset;
    /**
     * Start hour is kept in 0..23 and end hour in 1..24 by nudgeService; start 0 with end 24 reads
     * as always in service.
     */
    private int serviceStart;
    private int serviceEnd;
    private boolean priority;
    private int warnings;

    /**
     * Index into nodes and index of the first visible row; both persist across refresh and are
     * re-clamped there.
     */
    private int selected;
    private int scroll;

    private EditBox nameBox;
    /**
     * Reset to -1 on each layout pass and set only by initWaypointPanel; -1 makes m_88315_ skip
     * that label.
     */
    private int stopRowY = -1;
    private int speedRowY = -1;

    public RouteEditorScreen(OpenRouteEditorPayload payload) {
        // The title argument is empty here; m_88315_ draws the title with the real route name.
        super(Component.m_237110_("lanmenia.screen.editor_title", ""));
        apply(payload);
    }

    /** Server streamed back the current state after an edit. */
    public void refresh(OpenRouteEditorPayload payload) {
        // apply runs before m_232761_ so the rebuilt widgets see the new node count and the
        // clamped selection.
        apply(payload);
        m_232761_();
    }

    public String routeName() {
        return routeName;
    }

    private void apply(OpenRouteEditorPayload payload) {
        routeName = payload.route();
        mode = payload.mode();
        nodes = payload.nodes();
        laneOffset = payload.laneOffset();
        serviceStart = payload.serviceStart();
        serviceEnd = payload.serviceEnd();
        priority = payload.priority();
        warnings = payload.warnings();
        // Clamps are needed because the server may return fewer nodes; with an empty list both
        // collapse to 0. Example: 12 nodes shrink to 9, selected 11 becomes 8 and scroll 6 becomes
        // 1, which still shows row 8.
        selected = Mth.m_14045_(selected, 0, Math.max(0, nodes.size() - 1));
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, nodes.size() - VISIBLE_ROWS));
        ensureSelectionVisible();
    }

    /**
     * Moves the window just far enough to show the selection: with selected 10 and scroll 0,
     * scroll becomes 10 - 8 + 1 = 3, showing rows 3..10. The last clamp keeps scroll in 0..size-8.
     */
    private void ensureSelectionVisible() {
        if (selected < scroll) scroll = selected;
        else if (selected >= scroll + VISIBLE_ROWS) scroll = selected - VISIBLE_ROWS + 1;
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, nodes.size() - VISIBLE_ROWS));
    }

    private int left() {
        return (f_96543_ - PANEL_WIDTH) / 2;
    }

    private int top() {
        return (f_96544_ - PANEL_HEIGHT) / 2;
    }

    /**
     * 140 pixels leave room for the five settings rows, which start at +26 and advance by STEP,
     * the last ending at +132.
     */
    private int listTop() {
        return top() + 140;
    }

    private int detailX() {
        // The list starts at left + 10, so the detail column begins 20 pixels past its end,
        // clearing the 16-pixel scroll arrows placed 2 pixels right of the list.
        return left() + 10 + LIST_WIDTH + 20;
    }

    private int detailWidth() {
        // 360 - 20 - 148 - 20 = 172, so the detail column ends at left + 350, matching the
        // 10-pixel margin on the left.
        return PANEL_WIDTH - 20 - LIST_WIDTH - 20;
    }

    @Override
    protected void m_7856_() {
        // Widgets are placed top to bottom, with y advanced by STEP after each row of the settings
        // block.
        int l = left();
        int t = top();
        int x = l + 10;
        int y = t + 26;
        int width = PANEL_WIDTH - 20;

        // Route-wide settings.
        m_142416_(Button.m_253074_(modeLabel(), b -> cycleMode())
                .m_252987_(x, y, width, ROW).m_253136_());
        // The lane arrows sit at both ends of this row (top + 48); m_88315_ centres the lane text
        // between them at top + 53.
        y += STEP;
        m_142416_(Button.m_253074_(Component.m_237113_("\u25c4"), b -> nudgeLane(-5))
                .m_252987_(x, y, 22, ROW).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("\u25ba"), b -> nudgeLane(5))
                .m_252987_(x + width - 22, y, 22, ROW).m_253136_());
        // Service row at top + 70: the start arrows are on the left, the end arrows on the right,
        // and each pair changes one bound only.
        y += STEP;
        Tooltip startTip = Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_service_start"));
        Tooltip endTip = Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_service_end"));
        m_142416_(Button.m_253074_(Component.m_237113_("\u25c4"), b -> nudgeService(-1, 0))
                .m_252987_(x, y, 20, ROW).m_257505_(startTip).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("\u25ba"), b -> nudgeService(1, 0))
                .m_252987_(x + 22, y, 20, ROW).m_257505_(startTip).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("\u25c4"), b -> nudgeService(0, -1))
                .m_252987_(x + width - 42, y, 20, ROW).m_257505_(endTip).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("\u25ba"), b -> nudgeService(0, 1))
                .m_252987_(x + width - 20, y, 20, ROW).m_257505_(endTip).m_253136_());
        y += STEP;

        // (340 - 4) / 2 = 168, so two buttons with a 4-pixel gap fill the row.
        int halfWidth = (width - 4) / 2;
        m_142416_(Button.m_253074_(priorityLabel(), b -> togglePriority())
                .m_252987_(x, y, halfWidth, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_priority_tooltip")))
                .m_253136_());
        Button reverse = m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.editor_reverse"),
                        b -> send(RouteEditActionPayload.Action.CREATE_REVERSE, 0, 0, ""))
                .m_252987_(x + halfWidth + 4, y, halfWidth, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_reverse_tooltip")))
                .m_253136_());
        // Set from the node count: false unless there are at least two nodes.
        reverse.f_93623_ = nodes.size() >= 2;
        y += STEP;

        // (340 - 9) / 4 = 82 for four buttons with three 3-pixel gaps; each button starts at a
        // multiple of quarterWidth + 3.
        int quarterWidth = (width - 9) / 4;
        Button smooth = m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.editor_smooth"),
                        b -> send(RouteEditActionPayload.Action.SMOOTH, 0, 0, ""))
                .m_252987_(x, y, quarterWidth, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_smooth_tooltip")))
                .m_253136_());
        // Likewise false unless there are at least three nodes.
        smooth.f_93623_ = nodes.size() >= 3;
        m_142416_(Button.m_253074_(checkLabel(), b -> send(RouteEditActionPayload.Action.CHECK, 0, 0, ""))
                .m_252987_(x + quarterWidth + 3, y, quarterWidth, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_check_tooltip")))
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("lanmenia.screen.editor_export"),
                        b -> send(RouteEditActionPayload.Action.EXPORT, 0, 0, ""))
                .m_252987_(x + (quarterWidth + 3) * 2, y, quarterWidth, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_export_tooltip")))
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("lanmenia.screen.editor_import"),
                        b -> send(RouteEditActionPayload.Action.IMPORT, 0, 0, ""))
                .m_252987_(x + (quarterWidth + 3) * 3, y, quarterWidth, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.editor_import_tooltip")))
                .m_253136_());

        // Node list with select buttons.
        int listY = listTop();
        // Only existing nodes get a row; each lambda captures its own index, so a click selects
        // the node shown on that row.
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scroll + row;
            if (index >= nodes.size()) break;
            m_142416_(Button.m_253074_(rowLabel(index), b -> select(index))
                    .m_252987_(x, listY + row * ROW, LIST_WIDTH, ROW - 2).m_253136_());
        }
        // Arrows appear only when the list overflows; the down arrow's bottom lines up with the
        // last row's bottom at listY + 8 * 18 - 2.
        if (nodes.size() > VISIBLE_ROWS) {
            Button up = m_142416_(Button.m_253074_(Component.m_237113_("\u25b2"),
                            b -> scrollBy(-1))
                    .m_252987_(x + LIST_WIDTH + 2, listY, 16, 16).m_253136_());
            Button down = m_142416_(Button.m_253074_(Component.m_237113_("\u25bc"),
                            b -> scrollBy(1))
                    .m_252987_(x + LIST_WIDTH + 2, listY + VISIBLE_ROWS * ROW - 2 - 16, 16, 16).m_253136_());
            // false at each end: up at scroll 0, down once the last node is in the bottom row.
            up.f_93623_ = scroll > 0;
            down.f_93623_ = scroll < nodes.size() - VISIBLE_ROWS;
        }

        // Cleared before the detail panel may set them again, so a route with no nodes leaves no
        // stale name box or row positions.
        nameBox = null;
        stopRowY = -1;
        speedRowY = -1;
        // With no nodes selected is 0 and nodes.get would fail, so the detail panel is skipped.
        if (!nodes.isEmpty()) {
            initWaypointPanel(nodes.get(selected));
        }

        // Done button pinned to the panel's bottom edge.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, t + PANEL_HEIGHT - 26, PANEL_WIDTH - 20, ROW).m_253136_());
    }

    private void initWaypointPanel(RouteEditorNode node) {
        int x = detailX();
        int width = detailWidth();
        NodeKind kind = kindOf(node);
        // Starts 24 pixels below listTop, under the two text lines m_88315_ draws at listTop and
        // listTop + 11.
        int y = listTop() + 24;

        m_142416_(Button.m_253074_(Component.m_237115_(kind.translationKey()), b -> cycleKind())
                .m_252987_(x, y, width, ROW)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(kind.translationKey() + "_tooltip")))
                .m_253136_());
        y += STEP;

        boolean timed = kind.isTimed();
        Button less = m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> nudgeStop(-1))
                .m_252987_(x, y, 20, ROW).m_253136_());
        Button more = m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> nudgeStop(1))
                .m_252987_(x + width - 20, y, 20, ROW).m_253136_());
        // Minus needs a timed kind and a positive stop; plus needs only a timed kind, since
        // nudgeStop clamps the top.
        less.f_93623_ = timed && node.stopTicks() > 0;
        more.f_93623_ = timed;
        // Kept so m_88315_ can centre the stop text at this row's y + 5 between the buttons.
        stopRowY = y;
        y += STEP;

        // Speed limit: - / + change it by SPEED_STEP percent.
        int limit = effectiveLimit(node);
        Button slower = m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> nudgeSpeed(-1))
                .m_252987_(x, y, 20, ROW).m_253136_());
        Button faster = m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> nudgeSpeed(1))
                .m_252987_(x + width - 20, y, 20, ROW).m_253136_());
        // Minus is false at the 10 percent floor; plus is true only when a limit is stored,
        // because 0 already means no limit, the top.
        slower.f_93623_ = limit > SPEED_STEP;
        faster.f_93623_ = node.speedPercent() != 0;
        speedRowY = y;
        y += STEP;

        // This row holds a signal button, a name box, or nothing, yet y still advances, so the
        // rows below keep their place.
        if (kind == NodeKind.TRAFFIC_LIGHT) {
            SignalPhase phase = signalOf(node);
            m_142416_(Button.m_253074_(
                            Component.m_237110_("lanmenia.screen.editor_signal",
                                    Component.m_237115_(phase.translationKey())),
                            b -> cycleSignal())
                    .m_252987_(x, y, width, ROW)
                    .m_257505_(Tooltip.m_257550_(Component.m_237115_(phase.translationKey() + "_tooltip")))
                    .m_253136_());
        } else if (kind.isNameable()) {
            nameBox = new EditBox(f_96547_, x, y, width - 40, ROW,
                    Component.m_237115_("lanmenia.screen.editor_name"));
            // Input is capped at 32 characters, and typed text reaches the server only when Set
            // calls sendLabel.
            nameBox.m_94199_(32);
            nameBox.m_94144_(node.label());
            m_142416_(nameBox);
            m_142416_(Button.m_253074_(Component.m_237115_("lanmenia.screen.editor_set"),
                            b -> sendLabel())
                    .m_252987_(x + width - 36, y, 36, ROW).m_253136_());
        }
        y += STEP;

        int halfWidth = (width - 4) / 2;
        // Move and insert send only the selected index; what follows is decided on the server.
        m_142416_(Button.m_253074_(Component.m_237115_("lanmenia.screen.editor_move"),
                        b -> send(RouteEditActionPayload.Action.ARM_MOVE, selected, 0, ""))
                .m_252987_(x, y, halfWidth, ROW).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("lanmenia.screen.editor_insert"),
                        b -> send(RouteEditActionPayload.Action.ARM_INSERT, selected, 0, ""))
                .m_252987_(x + halfWidth + 4, y, halfWidth, ROW).m_253136_());
        y += STEP;

        m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.editor_delete").m_130940_(ChatFormatting.RED),
                        b -> send(RouteEditActionPayload.Action.DELETE_NODE, selected, 0, ""))
                .m_252987_(x, y, width, ROW).m_253136_());
    }

    /**
     * Purely local: no message is sent, and m_232761_ lays the widgets out again for the new node.
     */
    private void select(int index) {
        selected = index;
        ensureSelectionVisible();
        m_232761_();
    }

    private void scrollBy(int delta) {
        // The same bound as apply uses; m_232761_ is called only when the clamped value actually
        // changes.
        int max = Math.max(0, nodes.size() - VISIBLE_ROWS);
        int next = Mth.m_14045_(scroll + delta, 0, max);
        if (next != scroll) {
            scroll = next;
            m_232761_();
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Only an overflowing list takes the wheel; a positive scrollY maps to -1, toward the
        // first node, and otherwise the event goes to the superclass.
        if (nodes.size() > VISIBLE_ROWS && scrollY != 0.0) {
            // The mouse wheel scrolls the node list.
            scrollBy(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    // ----- actions ---------------------------------------------------------

    private void nudgeLane(int tenths) {
        // The amount is a delta in tenths; the new offset comes back in the next payload.
        send(RouteEditActionPayload.Action.NUDGE_LANE, 0, tenths, "");
    }

    private void nudgeService(int startDelta, int endDelta) {
        // Start wraps within 0..23: 23 + 1 gives 0 and 0 - 1 gives 23.
        int start = Math.floorMod(serviceStart + startDelta, 24);
        // End hours are stored as 1..24, so shift to 0..23 before wrapping and back after; for
        // example, end 24 plus 1 becomes floorMod(24, 24) + 1 = 1, and end 1 minus 1 becomes
        // floorMod(-1, 24) + 1 = 24.
        int end = Math.floorMod(serviceEnd - 1 + endDelta, 24) + 1;
        // Both hours are packed into one int as start * 100 + end; for example 6 and 22 give 622,
        // and an end of at most 24 keeps the two apart.
        send(RouteEditActionPayload.Action.SET_SERVICE_HOURS, 0, start * 100 + end, "");
    }

    private void togglePriority() {
        // Sends the opposite of the last known state: 1 to turn on, 0 to turn off.
        send(RouteEditActionPayload.Action.SET_PRIORITY, 0, priority ? 0 : 1, "");
    }

    private void cycleMode() {
        RouteMode[] modes = RouteMode.values();
        int index = 0;
        // Finds the current mode by a case-insensitive match on m_7912_; an unmatched mode keeps
        // index 0, so the request asks for the entry after the first.
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].m_7912_().equalsIgnoreCase(mode)) {
                index = i;
                break;
            }
        }
        send(RouteEditActionPayload.Action.SET_MODE, 0, 0, modes[(index + 1) % modes.length].m_7912_());
    }

    private void cycleKind() {
        NodeKind[] kinds = NodeKind.values();
        // Kinds travel as ordinals, so the wrap from the last kind back to the first depends on
        // both sides sharing the enum order.
        NodeKind next = kinds[(kindOf(nodes.get(selected)).ordinal() + 1) % kinds.length];
        send(RouteEditActionPayload.Action.SET_KIND, selected, next.ordinal(), "");
    }

    private void cycleSignal() {
        SignalPhase[] phases = SignalPhase.values();
        // Same ordinal cycling as cycleKind, over the signal phases.
        SignalPhase next = phases[(signalOf(nodes.get(selected)).ordinal() + 1) % phases.length];
        send(RouteEditActionPayload.Action.SET_SIGNAL, selected, next.ordinal(), "");
    }

    private void nudgeStop(int deltaSeconds) {
        RouteEditorNode node = nodes.get(selected);
        // Ticks are truncated to whole seconds before the delta: 30 ticks plus 1 gives 2 seconds,
        // and the request carries seconds, not ticks.
        int seconds = Mth.m_14045_(node.stopTicks() / 20 + deltaSeconds, 0, MAX_STOP_SECONDS);
        send(RouteEditActionPayload.Action.SET_STOP, selected, seconds, "");
    }

    private void nudgeSpeed(int direction) {
        RouteEditorNode node = nodes.get(selected);
        int limit = effectiveLimit(node);
        // 100 (none) → 90 → … → 10; 0 (stored for "none") displays as 100.
        int next = Mth.m_14045_(limit + direction * SPEED_STEP, SPEED_STEP, 100);
        send(RouteEditActionPayload.Action.SET_SPEED_LIMIT, selected, next >= 100 ? 0 : next, "");
    }

    private void sendLabel() {
        // nameBox is null when the selected kind has no name field, so nothing is sent.
        if (nameBox != null) {
            send(RouteEditActionPayload.Action.SET_LABEL, selected, 0, nameBox.m_94155_());
        }
    }

    private void send(RouteEditActionPayload.Action action, int node, int amount, String text) {
        // Route-wide actions pass 0 as the node index, and an empty text when there is none.
        ModNetwork.sendToServer(new RouteEditActionPayload(routeName, action, node, amount, text));
    }

    // ----- display helpers -------------------------------------------------

    private static NodeKind kindOf(RouteEditorNode node) {
        NodeKind[] kinds = NodeKind.values();
        // An out-of-range kind falls back to PASS, so a bad index from the payload cannot throw
        // here.
        return node.kind() >= 0 && node.kind() < kinds.length ? kinds[node.kind()] : NodeKind.PASS;
    }

    private static SignalPhase signalOf(RouteEditorNode node) {
        SignalPhase[] phases = SignalPhase.values();
        // Same guard for the signal, falling back to REDSTONE.
        return node.signal() >= 0 && node.signal() < phases.length ? phases[node.signal()] : SignalPhase.REDSTONE;
    }

    private static int effectiveLimit(RouteEditorNode node) {
        // Zero or negative means no limit and is shown as 100 percent, the top of the speed range.
        return node.speedPercent() <= 0 ? 100 : node.speedPercent();
    }

    private Component modeLabel() {
        // The mode string from the payload is appended directly to the translation key.
        return Component.m_237110_("lanmenia.screen.editor_mode",
                Component.m_237115_("lanmenia.route_mode." + mode));
    }

    private Component priorityLabel() {
        return Component.m_237110_("lanmenia.screen.editor_priority",
                Component.m_237115_(priority ? "lanmenia.screen.on" : "lanmenia.screen.off"))
                .m_130940_(priority ? ChatFormatting.GOLD : ChatFormatting.WHITE);
    }

    private Component checkLabel() {
        // With warnings the label shows the count in yellow; zero or fewer gives the plain label.
        return warnings <= 0
                ? Component.m_237115_("lanmenia.screen.editor_check")
                : Component.m_237110_("lanmenia.screen.editor_check_count", warnings)
                        .m_130940_(ChatFormatting.YELLOW);
    }

    private Component laneLabel() {
        if (laneOffset == 0) {
            return Component.m_237115_("lanmenia.screen.editor_lane_centre");
        }
        // Magnitude in blocks with one decimal and a root locale: -15 gives 1.5 with the left key,
        // and 5 gives 0.5 with the right key.
        String amount = String.format(Locale.ROOT, "%.1f", Math.abs(laneOffset) / 10.0);
        return Component.m_237110_(laneOffset > 0
                ? "lanmenia.screen.editor_lane_right" : "lanmenia.screen.editor_lane_left", amount);
    }

    private Component serviceLabel() {
        // Only this exact pair uses the always text; any other pair shows both hours.
        if (serviceStart == 0 && serviceEnd == 24) {
            return Component.m_237115_("lanmenia.screen.editor_service_always");
        }
        return Component.m_237110_("lanmenia.screen.editor_service", serviceStart, serviceEnd);
    }

    private Component rowLabel(int index) {
        RouteEditorNode node = nodes.get(index);
        NodeKind kind = kindOf(node);
        // Example: index 2, BUS_STOP, label Main, speed 50 gives "3  BUS Main 50%"; PASS adds no
        // tag, and an unset speed adds nothing.
        String tag = kind == NodeKind.PASS ? "" : "  " + shortKind(kind, node);
        String name = node.label().isEmpty() ? "" : " " + node.label();
        String speed = node.speedPercent() > 0 ? " " + node.speedPercent() + "%" : "";
        String text = (index + 1) + tag + name + speed;
        // Numbering is 1-based for display, and the selected node's row is green.
        return Component.m_237113_(text).m_130940_(index == selected ? ChatFormatting.GREEN : ChatFormatting.WHITE);
    }

    private static String shortKind(NodeKind kind, RouteEditorNode node) {
        // Exhaustive switch over every kind; traffic lights get a second switch on their signal
        // phase.
        return switch (kind) {
            case PASS -> "";
            case TIMED_STOP -> "⏱";
            case STOP_SIGN -> "STOP";
            case YIELD -> "YIELD";
            case TRAFFIC_LIGHT -> switch (signalOf(node)) {
                case REDSTONE -> "LIGHT";
                case REDSTONE_INVERTED -> "GATE";
                case PHASE_A -> "LIGHT·A";
                case PHASE_B -> "LIGHT·B";
            };
            case BUS_STOP -> "BUS";
            case FUEL_STOP -> "FUEL";
            case DEPOT -> "DEPOT";
        };
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The panel fill and text are drawn after this call, and the loop at the end renders every
        // entry of f_169369_ on top of them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int l = left();
        int t = top();
        // Colours are ARGB; the C0 alpha makes the panel fill translucent.
        graphics.m_280509_(l, t, l + PANEL_WIDTH, t + PANEL_HEIGHT, 0xC0101018);
        graphics.m_280637_(l, t, PANEL_WIDTH, PANEL_HEIGHT, 0xFF4A4A5A);

        graphics.m_280653_(f_96547_, Component.m_237110_("lanmenia.screen.editor_title", routeName),
                f_96543_ / 2, t + 8, 0xFFFFFF);
        graphics.m_280656_(l + 8, l + PANEL_WIDTH - 8, t + 21, 0xFF4A4A5A);

        // Route-wide labels between the settings buttons.
        graphics.m_280653_(f_96547_, laneLabel(), f_96543_ / 2, t + 53, 0xC0C0D0);
        graphics.m_280653_(f_96547_, serviceLabel(), f_96543_ / 2, t + 75, 0xC0C0D0);

        int detailCentre = detailX() + detailWidth() / 2;
        int listTop = listTop();

        if (nodes.isEmpty()) {
            graphics.m_280614_(f_96547_,
                    Component.m_237115_("lanmenia.screen.editor_empty").m_130940_(ChatFormatting.GRAY),
                    l + 10, listTop, 0xC0C0D0, false);
        } else {
            // selected is in range here because apply clamped it and the list is non-empty.
            RouteEditorNode node = nodes.get(selected);
            graphics.m_280614_(f_96547_,
                    Component.m_237110_("lanmenia.screen.editor_node", selected + 1, nodes.size()),
                    detailX(), listTop, 0xFFFFFF, false);
            // Coordinates are rounded to whole numbers, with a root locale for stable formatting.
            graphics.m_280614_(f_96547_,
                    Component.m_237113_(String.format(Locale.ROOT, "%.0f, %.0f, %.0f", node.x(), node.y(), node.z()))
                            .m_130940_(ChatFormatting.GRAY),
                    detailX(), listTop + 11, 0xC0C0D0, false);

            // stopRowY is -1 unless initWaypointPanel ran during the last layout.
            if (stopRowY >= 0) {
                Component stop = kindOf(node).isTimed()
                        ? Component.m_237110_("lanmenia.screen.editor_stop", node.stopTicks() / 20)
                        : Component.m_237115_("lanmenia.screen.editor_stop_na")
                                .m_130940_(ChatFormatting.DARK_GRAY);
                graphics.m_280653_(f_96547_, stop, detailCentre, stopRowY + 5, 0xC0C0D0);
            }
            if (speedRowY >= 0) {
                // 0 stores no limit, so the grey none text is shown instead of a percentage.
                Component speed = node.speedPercent() > 0
                        ? Component.m_237110_("lanmenia.screen.editor_speed", node.speedPercent())
                        : Component.m_237115_("lanmenia.screen.editor_speed_none")
                                .m_130940_(ChatFormatting.DARK_GRAY);
                graphics.m_280653_(f_96547_, speed, detailCentre, speedRowY + 5, 0xC0C0D0);
            }
        }

        for (Renderable renderable : f_169369_) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
