/*
 * Client-side listeners that draw the route overlay in the after-particles stage while a route is
 * loaded.
 */
package io.github.lanmenia.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanmenia", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !RouteOverlay.hasRoute()) return;
        RouteOverlay.render(event.getPoseStack(), event.getCamera().m_90583_());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only client-side levels clear the overlay, so a route does not carry over into the next
        // world.
        if (event.getLevel().m_5776_()) RouteOverlay.clear();
    }
}
