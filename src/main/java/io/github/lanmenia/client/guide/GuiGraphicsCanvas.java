package io.github.lanmenia.client.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.PixelCanvas;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Renders a {@link PixelCanvas} onto {@link GuiGraphics}. */
public final class GuiGraphicsCanvas extends PixelCanvas {

  /** Stacks by item id, so each id is parsed and looked up only once. */
  private static final Map<String, ItemStack> STACKS = new HashMap<>();

  private final GuiGraphics g;
  private final Font font;

  public GuiGraphicsCanvas(GuiGraphics graphics, Font font) {
    this.g = graphics;
    this.font = font;
  }

  @Override
  public int width() {
    // Matches the scene area of GuideScreen, 176x104; scenes lay out against these sizes.
    return GuideScene.WIDTH;
  }

  @Override
  public int height() {
    return GuideScene.HEIGHT;
  }

  @Override
  protected void rect(float fx, float fy, float fw, float fh, int color) {
    PoseStack pose = g.pose();
    pose.pushPose();
    pose.translate(fx, fy, 0f);
    pose.scale(fw, fh, 1f);
    g.fill(0, 0, 1, 1, color);
    pose.popPose();
  }

  @Override
  public void text(String s, float fx, float fy, int color) {
    // drawString queues its glyphs on the buffer source; flush before and after so the text
    // does not mix with what is queued around it.
    g.flush();
    g.drawString(font, s, fx, fy, color, false);
    g.flush();
  }

  @Override
  public int textWidth(String s) {
    return font.width(s);
  }

  @Override
  public String tr(String key) {
    return Language.getInstance().getOrDefault(key);
  }

  @Override
  public void item(String id, float fx, float fy) {
    // A bad id caches EMPTY too, so it is parsed once and then skipped on every frame.
    ItemStack stack = STACKS.computeIfAbsent(id, key -> {
      ResourceLocation rl = ResourceLocation.tryParse(key);
      return rl == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(rl));
    });
    if (stack.isEmpty()) return;
    // renderFakeItem takes whole pixels, so the sub-pixel part goes in as a matrix translation.
    int px = (int) Math.floor(fx);
    int py = (int) Math.floor(fy);
    PoseStack pose = g.pose();
    // Flushed on both sides so the item's own draw state does not mix with queued fills and text.
    g.flush();
    pose.pushPose();
    pose.translate(fx - px, fy - py, 0f);
    g.renderFakeItem(stack, px, py);
    pose.popPose();
    g.flush();
  }

  @Override
  public void push() {
    g.pose().pushPose();
  }

  @Override
  public void pop() {
    g.pose().popPose();
  }

  @Override
  public void translate(float dx, float dy) {
    g.pose().translate(dx, dy, 0f);
  }

  @Override
  public void rotate(float radians) {
    // Rotation about Z turns the drawing in the plane of the screen.
    g.pose().mulPose(Axis.ZP.rotation(radians));
  }

  @Override
  public void scale(float s) {
    g.pose().scale(s, s, 1f);
  }
}
