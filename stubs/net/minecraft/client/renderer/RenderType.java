// Stand-in for Minecraft's RenderType (the host; no registry serves it): only the line type LanmeNia draws with.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType();

    private RenderType() {
    }

    public static RenderType m_110504_() {
        return LINES;
    }
}
