// Stand-in for Minecraft's Screen (the host; no registry serves it): widgets, clicks, keys, scrolling, ticks and rendering.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class Screen {
    protected final Component f_96539_;
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    /** The widgets that take input, in the order they were added. */
    private final List<AbstractWidget> children = new ArrayList<>();
    // Readable and SRG names of the same fields; init sets both.
    public int width;
    public int height;
    public int f_96543_;
    public int f_96544_;
    protected Font font;
    protected Font f_96547_;
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.setScreen: sizes the screen and builds its widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.width = this.f_96543_ = width;
        this.height = this.f_96544_ = height;
        this.font = this.f_96547_ = minecraft.font;
        m_232761_();
    }

    protected void m_7856_() {
        init();
    }

    protected void init() {
    }

    protected void m_232761_() {
        f_169369_.clear();
        children.clear();
        focused = null;
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : f_169369_) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
    }

    /** The first widget under the pointer that takes the click gets the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                // The press may have rebuilt the widgets; focus only a widget still on the screen.
                if (children.contains(widget)) setFocused(widget);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    /** The release goes to the widget the press went to, wherever the pointer is now. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging && focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    public void m_86600_() {
    }

    public void m_7379_() {
        Minecraft.getInstance().setScreen(null);
    }

    public boolean m_7043_() {
        return true;
    }
}
