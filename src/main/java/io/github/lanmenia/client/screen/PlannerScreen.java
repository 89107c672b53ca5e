/*
 * A client-side control panel for route driving. It is filled from an OpenPlannerScreenPayload,
 * and refresh can fill it again from a later payload. Buttons, the slider and the text box change
 * local fields. Most of them then send a PlannerActionPayload to the server through ModNetwork,
 * carrying the current route, speed and loop flag. The edit and dispatcher buttons send their own
 * payloads instead. Layout and drawing both centre the same fixed-size panel, so widget rows and
 * the painted background stay aligned.
 */
package io.github.lanmenia.client.screen;

import io.github.lanmenia.network.DispatcherActionPayload;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.OpenPlannerScreenPayload;
import io.github.lanmenia.network.PlannerActionPayload;
import io.github.lanmenia.network.RouteEditActionPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class PlannerScreen extends Screen {

    /**
     * Both m_7856_ and m_88315_ centre the panel with these sizes, so changing them moves the
     * widgets and the background together.
     */
    private static final int PANEL_WIDTH = 236;
    private static final int PANEL_HEIGHT = 248;
    /**
     * Vertical step between rows: a 20-pixel widget plus a 2-pixel gap.
     */
    private static final int ROW = 22;

    private List<String> routes;
    /**
     * Never null after apply, because an absent selection becomes the empty string; an empty
     * string means "no route" in every check below.
     */
    private String selectedRoute;
    private String driverName;
    private String vehicleName;
    private String status;
    private boolean driving;
    /**
     * Kept within 0.1 to 1.0 by the slider mapping in SpeedSlider.
     */
    private float speed;
    private boolean loop;

    private Button routeButton;
    private Button loopButton;
    private Button startButton;
    private Button stopButton;
    private Button deleteButton;
    private EditBox newRouteBox;

    public PlannerScreen(OpenPlannerScreenPayload payload) {
        super(Component.m_237115_("lanmenia.screen.title"));
        apply(payload);
    }

    /**
     * Fields are replaced before m_232761_ is called, so that call sees the new payload values.
     */
    public void refresh(OpenPlannerScreenPayload payload) {
        apply(payload);
        m_232761_();
    }

    private void apply(OpenPlannerScreenPayload payload) {
        this.routes = payload.routes();
        this.selectedRoute = payload.selection().route().orElse("");
        this.driverName = payload.driverName();
        this.vehicleName = payload.vehicleName();
        this.status = payload.status();
        this.driving = payload.driving();
        this.speed = payload.selection().speed();
        this.loop = payload.selection().loop();
    }

    @Override
    protected void m_7856_() {
        // Centres the panel; for example, a width of 640 gives (640 - 236) / 2 = 202.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int contentWidth = PANEL_WIDTH - 20;
        int x = left + 10;
        // Starting at top + 58 leaves room for the title, the divider at top + 20 and the three
        // text lines at top + 26, 37 and 48.
        int y = top + 58;
        // With contentWidth 216, the main widget is 162 wide and the side button starts 166 to the
        // right of x, with a 4-pixel gap.
        int sideWidth = 50;

        this.routeButton = this.m_142416_(Button.m_253074_(routeLabel(), button -> cycleRoute(1))
                .m_252987_(x, y, contentWidth - sideWidth - 4, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.route_tooltip")))
                .m_253136_());
        this.deleteButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.delete_route"),
                        button -> send(PlannerActionPayload.Action.DELETE_ROUTE))
                .m_252987_(x + contentWidth - sideWidth, y, sideWidth, 20)
                .m_253136_());

        y += ROW;
        this.newRouteBox = new EditBox(this.f_96547_, x, y,
                contentWidth - sideWidth - 4, 20,
                Component.m_237115_("lanmenia.screen.new_route"));
        // Route names typed here are limited to 48 characters.
        this.newRouteBox.m_94199_(48);
        this.newRouteBox.m_257771_(Component.m_237115_("lanmenia.screen.new_route_hint"));
        this.m_142416_(this.newRouteBox);
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.create_route"),
                        button -> createRoute())
                .m_252987_(x + contentWidth - sideWidth, y, sideWidth, 20)
                .m_253136_());

        y += ROW;
        this.m_142416_(new SpeedSlider(x, y, contentWidth, 20));

        y += ROW;
        // The flag is flipped and the label redrawn before sending, so the payload carries the new
        // loop value.
        this.loopButton = this.m_142416_(Button.m_253074_(loopLabel(), button -> {
                    this.loop = !this.loop;
                    button.m_93666_(loopLabel());
                    send(PlannerActionPayload.Action.SET_LOOP);
                })
                .m_252987_(x, y, contentWidth, 20)
                .m_253136_());

        y += ROW;
        // Two-column rows: (216 - 4) / 2 = 106 each, with the second column at x + 110 ending at x
        // + 216.
        int half = (contentWidth - 4) / 2;
        this.startButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.start"),
                        button -> send(PlannerActionPayload.Action.START))
                .m_252987_(x, y, half, 20)
                .m_253136_());
        this.stopButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.stop"),
                        button -> send(PlannerActionPayload.Action.STOP))
                .m_252987_(x + half + 4, y, half, 20)
                .m_253136_());

        y += ROW;
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.show_route"),
                        button -> send(PlannerActionPayload.Action.SHOW_ROUTE))
                .m_252987_(x, y, half, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.hide_route"),
                        button -> send(PlannerActionPayload.Action.HIDE_ROUTE))
                .m_252987_(x + half + 4, y, half, 20)
                .m_253136_());

        y += ROW;
        Button editButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.edit_route"),
                        button -> ModNetwork.sendToServer(RouteEditActionPayload.open(selectedRoute)))
                .m_252987_(x, y, half, 20)
                .m_253136_());
        editButton.f_93623_ = !selectedRoute.isEmpty();
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.dispatcher"),
                        button -> ModNetwork.sendToServer(DispatcherActionPayload.refresh()))
                .m_252987_(x + half + 4, y, half, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.dispatcher_tooltip_open")))
                .m_253136_());

        y += ROW;
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(x, y, contentWidth, 20)
                .m_253136_());

        // Start needs a selected route and no active drive; stop is available only while driving.
        this.startButton.f_93623_ = !selectedRoute.isEmpty() && !driving;
        this.stopButton.f_93623_ = driving;
        this.routeButton.f_93623_ = !routes.isEmpty();
        this.deleteButton.f_93623_ = !selectedRoute.isEmpty();
    }

    /**
     * Blank or whitespace-only names send nothing. The trimmed name goes in the route slot, along
     * with the current speed and loop values. The selection and the text box are left unchanged.
     */
    private void createRoute() {
        String name = this.newRouteBox.m_94155_().trim();
        if (!name.isEmpty()) {
            ModNetwork.sendToServer(new PlannerActionPayload(
                    PlannerActionPayload.Action.CREATE_ROUTE,
                    name, speed, loop));
        }
    }

    private void cycleRoute(int delta) {
        if (routes.isEmpty()) {
            return;
        }
        // indexOf returns -1 when the selection is empty or no longer listed, so a delta of 1
        // lands on index 0, the first route.
        int index = routes.indexOf(selectedRoute);
        // floorMod wraps in both directions: with 3 routes, index 2 + 1 becomes 0, and index 0 - 1
        // becomes 2.
        index = Math.floorMod(index + delta, routes.size());
        selectedRoute = routes.get(index);
        routeButton.m_93666_(routeLabel());
        send(PlannerActionPayload.Action.SELECT_ROUTE);
    }

    private Component routeLabel() {
        return Component.m_237110_("lanmenia.screen.route",
                selectedRoute.isEmpty() ? Component.m_237115_("lanmenia.screen.none") : Component.m_237113_(selectedRoute));
    }

    private Component loopLabel() {
        return Component.m_237110_("lanmenia.screen.loop",
                loop ? Component.m_237115_("lanmenia.screen.on") : Component.m_237115_("lanmenia.screen.off"));
    }

    /**
     * Every action carries the full current selection state, not only the field it concerns.
     */
    private void send(PlannerActionPayload.Action action) {
        ModNetwork.sendToServer(new PlannerActionPayload(action, selectedRoute, speed, loop));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Same centring as m_7856_, so the panel drawn here matches the widget positions.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // A translucent fill (alpha 0xC0), followed by an outline in the same colour as the
        // divider.
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xC0101018);
        graphics.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF4A4A5A);
        // The title is centred on the screen's horizontal midpoint, which is also the panel's
        // centre.
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 8, 0xFFFFFF);
        graphics.m_280656_(left + 8, left + PANEL_WIDTH - 8, top + 20, 0xFF4A4A5A);

        int textLeft = left + 10;
        graphics.m_280614_(this.f_96547_, Component.m_237110_("lanmenia.screen.driver", display(driverName)),
                textLeft, top + 26, 0xC0C0D0, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("lanmenia.screen.vehicle", display(vehicleName)),
                textLeft, top + 37, 0xC0C0D0, false);
        // The status text is green while driving and grey otherwise.
        graphics.m_280614_(this.f_96547_,
                Component.m_237110_("lanmenia.screen.status",
                        Component.m_237113_(status).m_130940_(driving ? ChatFormatting.GREEN : ChatFormatting.GRAY)),
                textLeft, top + 48, 0xC0C0D0, false);

        // Draw the widgets again so they sit on top of the panel background
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Both null and empty values show the "none" text in dark grey; any other value is shown
     * literally in white.
     */
    private Component display(String value) {
        return value == null || value.isEmpty()
                ? Component.m_237115_("lanmenia.screen.none").m_130940_(ChatFormatting.DARK_GRAY)
                : Component.m_237113_(value).m_130940_(ChatFormatting.WHITE);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Maps the slider's 0 to 1 position linearly onto speed 0.1 to 1.0, using speed = 0.1 + v *
     * 0.9. The constructor applies the inverse, so a speed of 0.55 starts the slider at 0.5.
     */
    private final class SpeedSlider extends AbstractSliderButton {
        private SpeedSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(),
                    (PlannerScreen.this.speed - 0.1) / 0.9);
            // Sets the label at once, so it shows the speed before the slider is first moved.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Shown as a whole percentage; for example, 0.55 rounds to 55.
            m_93666_(Component.m_237110_("lanmenia.screen.speed",
                    Math.round(PlannerScreen.this.speed * 100)));
        }

        @Override
        protected void m_5697_() {
            // The clamp keeps speed in range even if the position drifts past its bounds. A
            // SET_SPEED payload is sent each time this runs, not only when dragging ends.
            PlannerScreen.this.speed = (float) Mth.m_14008_(0.1 + this.f_93577_ * 0.9, 0.1, 1.0);
            PlannerScreen.this.send(PlannerActionPayload.Action.SET_SPEED);
        }
    }
}
