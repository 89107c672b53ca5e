/*
 * Turns server payloads into screen changes on the client. Each open method refreshes the current
 * screen in place when it is already the matching kind. Otherwise it replaces whatever screen is
 * showing with a new one built from the payload. showRoute forwards route data to RouteOverlay
 * instead of opening a screen.
 */
package io.github.lanmenia.client;

import io.github.lanmenia.client.screen.DispatcherScreen;
import io.github.lanmenia.client.screen.MaidRouteScreen;
import io.github.lanmenia.client.screen.PlannerScreen;
import io.github.lanmenia.client.screen.RouteEditorScreen;
import io.github.lanmenia.network.OpenDispatcherPayload;
import io.github.lanmenia.network.OpenMaidRouteScreenPayload;
import io.github.lanmenia.network.OpenPlannerScreenPayload;
import io.github.lanmenia.network.OpenRouteEditorPayload;
import io.github.lanmenia.network.RouteVisualizationPayload;

import net.minecraft.client.Minecraft;

/** Client-only payload handling. */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    public static void openPlanner(OpenPlannerScreenPayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof PlannerScreen screen) screen.refresh(payload);
        else minecraft.m_91152_(new PlannerScreen(payload));
    }

    public static void openMaidRoutes(OpenMaidRouteScreenPayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The maid id must also match, so a payload for another maid opens a fresh screen instead
        // of refreshing the wrong one.
        if (minecraft.f_91080_ instanceof MaidRouteScreen screen && screen.maidId() == payload.maidId()) screen.refresh(payload);
        else minecraft.m_91152_(new MaidRouteScreen(payload));
    }

    /**
     * Opens (or refreshes) the route editor. An empty route name is the "close" signal,
     * which only closes the screen if a route editor is what is showing.
     */
    public static void openRouteEditor(OpenRouteEditorPayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (payload.route().isEmpty()) {
            // Setting a null screen closes the current one.
            if (minecraft.f_91080_ instanceof RouteEditorScreen) minecraft.m_91152_(null);
            return;
        }
        // Refresh only when the open editor holds the same route name; a different route replaces
        // it with a new editor.
        if (minecraft.f_91080_ instanceof RouteEditorScreen screen && screen.routeName().equals(payload.route())) {
            screen.refresh(payload);
        } else {
            minecraft.m_91152_(new RouteEditorScreen(payload));
        }
    }

    public static void openDispatcher(OpenDispatcherPayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof DispatcherScreen screen) screen.refresh(payload);
        else minecraft.m_91152_(new DispatcherScreen(payload));
    }

    public static void showRoute(RouteVisualizationPayload payload) {
        // An empty node list clears the overlay, which makes hasRoute false, so ClientEvents stops
        // calling render.
        if (payload.nodes().isEmpty()) RouteOverlay.clear();
        else RouteOverlay.set(payload.name(), payload.nodes(), payload.kinds());
    }
}
