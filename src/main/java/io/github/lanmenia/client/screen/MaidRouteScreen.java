/*
 * Shows the route menu for one maid from a server snapshot. Each choice sends a
 * MaidRouteActionPayload carrying the maid id, route, speed and destination. apply copies the
 * snapshot fields, both from the constructor and on refresh, and m_232761_ then rebuilds the
 * widgets. m_7856_ lays out route buttons for the scroll window and anchors the remaining controls
 * to the panel bottom. Slider changes are deferred: speedPending is set while dragging, flushed on
 * mouse release or when m_7379_ closes the menu, and cleared whenever another send has already
 * carried the speed.
 */
package io.github.lanmenia.client.screen;

import io.github.lanmenia.network.MaidRouteActionPayload;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.OpenMaidRouteScreenPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The maid's route menu: pick the route from a list (scrollable for long route lists), a clear
 * button for "no route", the speed slider, and the destination picker when there are stops.
 */
public final class MaidRouteScreen extends Screen {
    private static final int PANEL_WIDTH = 236;
    /** Tall enough that the destination button starts 4 pixels below the sixth route row. */
    private static final int PANEL_HEIGHT = 252;
    private static final int VISIBLE_ROWS = 6;
    private static final int ROW = 20;
    /**
     * The slider maps its 0..1 position linearly onto 10..100 percent across SPEED_RANGE, which is
     * 90.
     */
    private static final int MIN_SPEED = 10;
    private static final int MAX_SPEED = 100;
    private static final int SPEED_RANGE = MAX_SPEED - MIN_SPEED;

    /**
     * Set once from the opening payload; apply never changes it.
     */
    private final int maidId;

    private List<String> routes;
    /**
     * "" means no route; routeLabel ticks the matching route, and the clear button is disabled
     * while it is empty.
     */
    private String selected;
    private int speedPercent;
    private int scroll;
    private List<String> stops;
    /**
     * "" means the whole route; otherwise it is expected to be one of stops.
     */
    private String destination;
    /**
     * True when the slider has changed speedPercent since the last send.
     */
    private boolean speedPending;

    public MaidRouteScreen(OpenMaidRouteScreenPayload payload) {
        super(Component.m_237115_("lanmenia.screen.maid_routes"));
        this.maidId = payload.maidId();
        apply(payload);
    }

    /** Replaces the menu snapshot when the server answers a refresh request. */
    public void refresh(OpenMaidRouteScreenPayload payload) {
        apply(payload);
        this.m_232761_();
    }

    public int maidId() {
        return maidId;
    }

    private void apply(OpenMaidRouteScreenPayload payload) {
        routes = payload.routes();
        selected = payload.selected();
        speedPercent = payload.speedPercent();
        stops = payload.stops();
        destination = payload.destination();
        // scroll is kept across refreshes but clamped; shrinking from 9 routes to 4 forces it to
        // 0.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, routes.size() - VISIBLE_ROWS));
    }

    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - PANEL_WIDTH) / 2 + 10;
        int y = (this.f_96544_ - PANEL_HEIGHT) / 2 + 34;
        int contentWidth = PANEL_WIDTH - 20;
        boolean scrollable = routes.size() > VISIBLE_ROWS;
        // When the list scrolls, the width drops from 216 to 194, leaving room for the 18-wide
        // arrows at x + 198.
        int rowWidth = scrollable ? contentWidth - 22 : contentWidth; // room for the arrows

        int listTop = y + (routes.isEmpty() ? ROW : 0); // push down for the "empty" hint
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            if (index >= routes.size()) break;
            String route = routes.get(index);
            m_142416_(Button.m_253074_(routeLabel(route), b -> choose(route))
                    .m_252987_(x, listTop + i * ROW, rowWidth, 18).m_253136_());
        }
        if (scrollable) {
            int arrowX = x + rowWidth + 4;
            // The down arrow lands at listTop + 100, level with the sixth row.
            int listHeight = 118;
            Button up = m_142416_(Button.m_253074_(Component.m_237113_("▲"), b -> scrollBy(-1))
                    .m_252987_(arrowX, listTop, 18, 18).m_253136_());
            Button down = m_142416_(Button.m_253074_(Component.m_237113_("▼"), b -> scrollBy(1))
                    .m_252987_(arrowX, listTop + listHeight - 18, 18, 18).m_253136_());
            up.f_93623_ = scroll > 0;
            down.f_93623_ = scroll < routes.size() - VISIBLE_ROWS;
        }

        // controlsBottom is top + 242 and controlsTop is top + 162. That puts the destination
        // button at top + 156, the slider at top + 178, clear at top + 200 and done at top + 222,
        // ending at top + 240.
        int controlsBottom = (this.f_96544_ - PANEL_HEIGHT) / 2 + PANEL_HEIGHT - 10;
        int controlsTop = controlsBottom - 80;
        if (!stops.isEmpty()) {
            // Cycles through the stops; past the last one it is the whole route again.
            m_142416_(Button.m_253074_(destinationLabel(), b -> cycleDestination())
                    .m_252987_(x, controlsTop - 6, contentWidth, 18).m_253136_());
        }
        m_142416_(new SpeedSlider(x, controlsTop + 16, contentWidth, 18));
        Button clear = m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.maid_no_route"), b -> choose(""))
                .m_252987_(x, controlsTop + 38, contentWidth, 18).m_253136_());
        // When selected is already empty, there is nothing to clear.
        clear.f_93623_ = !selected.isEmpty(); // already idle: nothing to clear
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, controlsTop + 60, contentWidth, 18).m_253136_());
    }

    private void scrollBy(int delta) {
        int max = Math.max(0, routes.size() - VISIBLE_ROWS);
        int next = Mth.m_14045_(scroll + delta, 0, max);
        if (next != scroll) {
            scroll = next;
            m_232761_();
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (routes.size() > VISIBLE_ROWS && scrollY != 0.0) {
            scrollBy(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    /** Sends the chosen route; "" clears it. */
    private void choose(String route) {
        selected = route;
        speedPending = false; // the selection is sent right now, with the current speed
        send();
    }

    private void cycleDestination() {
        // indexOf returns -1 for "" or for a destination not in stops, so next is 0. With stops
        // [A, B], the cycle runs "" → A → B → "".
        int index = stops.indexOf(destination);
        int next = index + 1;
        destination = next >= stops.size() ? "" : stops.get(next);
        speedPending = false; // destination change is sent right now as well
        send();
    }

    private Component destinationLabel() {
        return destination.isEmpty()
                ? Component.m_237115_("lanmenia.screen.maid_whole_route")
                : Component.m_237110_("lanmenia.screen.maid_destination", destination);
    }

    /**
     * The flag is cleared before sending, so one drag produces one send.
     */
    private void flushSpeed() {
        if (speedPending) {
            speedPending = false;
            send();
        }
    }

    @Override
    public void m_7379_() {
        flushSpeed(); // a closed menu must never leave a dragged speed unsent
        super.m_7379_();
    }

    private void send() {
        // Every send carries all four values, which is why any send also delivers the current
        // speed.
        ModNetwork.sendToServer(new MaidRouteActionPayload(maidId, selected, speedPercent, destination));
    }

    private Component routeLabel(String route) {
        // A plain equals match, so only the exact selected name gets the tick and green colour.
        boolean isSelected = route.equals(selected);
        return Component.m_237113_(isSelected ? "✓ " + route : route)
                .m_130940_(isSelected ? ChatFormatting.GREEN : ChatFormatting.WHITE);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xC0101018);      // panel
        graphics.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF4A4A5A);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 8, 0xFFFFFF);
        graphics.m_280656_(left + 8, left + PANEL_WIDTH - 8, top + 20, 0xFF4A4A5A);
        // The empty hint sits at top + 34, where the list would start; otherwise a prompt sits at
        // top + 24, above the list.
        if (routes.isEmpty()) {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237115_("lanmenia.screen.maid_no_routes_yet").m_130940_(ChatFormatting.GRAY),
                    left + 10, top + 34, 0xC0C0D0, false);
        } else {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237115_("lanmenia.screen.maid_pick_route").m_130940_(ChatFormatting.GRAY),
                    left + 10, top + 24, 0xC0C0D0, false);
        }
        for (var renderable : this.f_169369_) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** The speed slider: dragging it sends nothing until the drag ends ({@link #flushSpeed}). */
    private final class SpeedSlider extends AbstractSliderButton {
        private SpeedSlider(int x, int y, int width, int height) {
            // The initial position comes from the current speed: 55 percent gives (55 - 10) / 90 =
            // 0.5.
            super(x, y, width, height, Component.m_237119_(),
                    (speedPercent - MIN_SPEED) / (double) SPEED_RANGE);
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237110_("lanmenia.screen.speed", speedPercent));
        }

        @Override
        protected void m_5697_() {
            // A position of 0.5 gives round(10 + 45) = 55, and 1/3 gives 40; the clamp keeps the
            // result within 10..100. Only a change sets speedPending, so a click without movement
            // sends nothing.
            int wanted = Mth.m_14045_((int) Math.round(MIN_SPEED + f_93577_ * SPEED_RANGE), MIN_SPEED, MAX_SPEED);
            if (wanted != speedPercent) {
                speedPercent = wanted;
                speedPending = true;
            }
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            // super runs first so the final position is applied before the flush sends it.
            super.m_7691_(mouseX, mouseY);
            flushSpeed(); // send only the settled value
        }
    }
}
