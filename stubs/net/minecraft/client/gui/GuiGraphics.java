// Stand-in for Minecraft's GuiGraphics (the host; no registry serves it): draws nothing, records text in screen space.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** Text as drawn: its string, position after the pose, colour as passed. */
    public record DrawnText(String text, float x, float y, int colour) {}

    public final List<DrawnText> texts = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    private Vector3f at(float x, float y) {
        return pose.m_85850_().m_252922_().transformPosition(x, y, 0f, new Vector3f());
    }

    /** Fills, lines, outlines and items draw nothing here. */
    public void fill(int x1, int y1, int x2, int y2, int colour) {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
    }

    public void m_280656_(int x1, int x2, int y, int colour) {
    }

    public void m_280637_(int x, int y, int width, int height, int colour) {
    }

    private void text(String text, float x, float y, int colour) {
        Vector3f p = at(x, y);
        texts.add(new DrawnText(text, p.x, p.y, colour));
    }

    public void drawString(Font font, String text, float x, float y, int colour, boolean shadow) {
        text(text, x, y, colour);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        text(Font.plain(text), x, y, colour);
    }

    public void drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        text(text.getString(), x, y, colour);
    }

    public void m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        drawString(font, text, x, y, colour, shadow);
    }

    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour, true);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        drawString(font, text, x + 12, y - 12, 0xFFFFFF, true);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    /** Nothing is queued, so flushing, scissors and managed drawing only run what they are given. */
    public void flush() {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void drawManaged(Runnable drawing) {
        drawing.run();
    }
}
