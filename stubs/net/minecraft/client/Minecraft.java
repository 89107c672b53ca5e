// Stand-in for Minecraft's client (the host; no registry serves it): the screen shown, font, sounds, level buffers, and a frame.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    /** The GUI size every screen is initialised at: a 1920x1080 window at GUI scale 3. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static Minecraft instance;

    public Screen f_91080_;
    public final Font font = new Font();
    public final Camera camera = new Camera();
    /** Client and server share one process: the host sets these to the player at the keyboard and its level. */
    public ServerPlayer player;
    public Level level;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static Minecraft m_91087_() {
        return getInstance();
    }

    /** Shows a screen initialised at the GUI size; null closes the current one. */
    public void setScreen(Screen screen) {
        // Unlike Minecraft, the old screen gets no removed() call, and null shows nothing rather
        // than the title or death screen.
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void m_91152_(Screen screen) {
        setScreen(screen);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** One client tick: the open screen ticks. */
    public void tick() {
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    /**
     * One frame: the level passes each render stage (posted on the Forge bus, looking from the camera),
     * then the open screen renders. Returns what the screen drew, or null with no screen.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
        }
        if (f_91080_ == null) return null;
        GuiGraphics graphics = new GuiGraphics();
        f_91080_.m_88315_(graphics, mouseX, mouseY, 0f);
        return graphics;
    }
}
