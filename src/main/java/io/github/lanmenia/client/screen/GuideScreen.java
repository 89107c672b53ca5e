/*
 * Shows the guide as an open two-page book, drawn at a fixed design size and scaled to the window.
 * goTo is the only route for changing page: it clamps the index, resets the animation state,
 * builds the page's scene, lays out the title and body text, and rebuilds the button list. Each
 * render recomputes the scale and origin, advances the animation clock, and then draws either the
 * contents spread or the current page inside that transform. mouseClicked maps clicks back through
 * the same values and tests them against the buttons and the contents hit boxes. Page index -1
 * means the contents spread.
 */
package io.github.lanmenia.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.lanmenia.client.guide.GuiGraphicsCanvas;
import io.github.lanmenia.guide.GuideContent;
import io.github.lanmenia.guide.GuideMarkup;
import io.github.lanmenia.guide.GuideScene;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * The guide book: an open book whose page is a step-by-step drawing of an object, animated at the
 * right-hand page of the spread while the text sits at the left.
 *
 * <p>The spread is one fixed design, 392x216, scaled down to fit the window. Scenes are drawn
 * through {@link GuiGraphicsCanvas}.
 */
public final class GuideScreen extends Screen {

  /** The spread. */
  private static final int BOOK_W = 392;
  private static final int BOOK_H = 216;
  private static final int SCENE_X = 204;
  private static final int SCENE_Y = 16;
  private static final int SCENE_W = 176;
  private static final int SCENE_H = 104;
  private static final int LEFT_X = 18;
  private static final int LEFT_W = 164;
  /**
   * The right-hand text column starts at x 210; the play/pause button is found in drawButtons by
   * its x of RIGHT_X - 4, so both must stay in step.
   */
  private static final int RIGHT_X = SCENE_X + 6;
  private static final int TEXT_TOP = 16;
  private static final int TEXT_BOTTOM = 188;
  /**
   * Colours are ARGB with full alpha; text styles strip the alpha before use.
   */
  private static final int INK = 0xFF3B2414;
  private static final int MUTED = 0xFF7A6548;
  private static final int CODE = 0xFF1F5F6B;
  private static final int ACCENT = 0xFF2B5F86;
  private static final int PAGE = 0xFFF3E7C8;
  private static final int PAGE_EDGE = 0xFFD2BE8C;
  private static final int BUTTON = 0xFFC9AE78;
  private static final int BUTTON_HOT = 0xFFE3CB97;
  private static final int BUTTON_EDGE = 0xFF5B3A1F;

  /** Where the player was, so closing and reopening the book lands on the same page. */
  private static int lastPage;

  /**
   * One flat list over all chapters; pageIndex indexes into it, and indexOfChapter relies on it
   * listing each chapter's pages in chapter order.
   */
  private final List<GuideContent.Page> pages = GuideContent.allPages();
  /**
   * Rebuilt on every page change; step dots are the only 9x9 entries, which is how drawButtons
   * skips them.
   */
  private final List<Button> buttons = new ArrayList<>();

  private int pageIndex;
  private GuideScene scene;
  private float clock;
  private boolean playing = true;
  private long lastMillis;

  /**
   * Stays -1 until the contents spread is first drawn, which then picks chapter 0 or the hovered
   * one.
   */
  private int focusedChapter = -1;

  // The book is drawn in a transformed pose; the mouse arrives in screen space.
  private float scale = 1f;
  /**
   * Set on each render; mouseClicked maps a click with the values from the last frame.
   */
  private float originX;
  private float originY;

  // Laid-out text for the current page: each row is a wrapped line and its y.
  private List<Row> titleRows = List.of();
  /**
   * Null when the page has no such column; drawLaid skips null.
   */
  private Laid left;
  private Laid right;

  /**
   * Cached wrap of the current step's caption, rebuilt only when the step changes; -1 forces a
   * rebuild after a page change.
   */
  private List<FormattedCharSequence> caption = List.of();
  private int captionStep = -1;

  public GuideScreen() {
    super(Component.translatable("lanmenia.guide.title"));
    // -1 is the contents page.
    pageIndex = Math.max(-1, Math.min(lastPage, pages.size() - 1));
  }

  @Override
  protected void init() {
    // init runs on opening and again on each window resize, so every resize restarts the current
    // page's animation as well as redoing the layout.
    goTo(pageIndex, false);
  }

  private void goTo(int index, boolean playSound) {
    pageIndex = Math.max(-1, Math.min(index, pages.size() - 1));
    // The contents spread is stored as 0, so a book closed on the contents reopens on the first
    // page.
    lastPage = Math.max(0, pageIndex);
    clock = 0f;
    playing = true;
    // Resetting lastMillis makes the first advanceClock step near zero, so a new page does not
    // start mid-animation.
    lastMillis = Util.getMillis();
    captionStep = -1;
    scene = null;
    left = right = null;
    titleRows = List.of();

    if (pageIndex >= 0) {
      GuideContent.Page page = pages.get(pageIndex);
      // A fresh scene is built from the page's supplier on every visit; it must be set before
      // layoutText, which checks it to decide on a second column.
      scene = page.scene() == null ? null : page.scene().get();
      layoutText(page);
    }
    // Runs after scene is set, because the play, replay and step-dot buttons exist only for pages
    // with a scene.
    layoutButtons();

    if (playSound) {
      Minecraft.getInstance()
          .getSoundManager()
          .play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1f));
    }
  }

  private void layoutText(GuideContent.Page page) {
    Component title =
        Component.translatable(page.titleKey()).withStyle(Style.EMPTY.withBold(true));
    List<FormattedCharSequence> wrapped = font.split(title, LEFT_W);
    List<Row> rows = new ArrayList<>();
    // Title lines are 10 px apart; for a two-line title, the body then starts at 16 + 20 + 8 = 44
    // and gets 188 - 44 = 144 px.
    for (int i = 0; i < wrapped.size(); i++) rows.add(new Row(wrapped.get(i), i * 10));
    titleRows = rows;

    // The same formula is used in drawPage to place the body, so the two must change together.
    int top = TEXT_TOP + wrapped.size() * 10 + 8;
    int height = TEXT_BOTTOM - top;

    // Without a drawing, a second column goes on the right-hand page.
    List<String> columns = GuideMarkup.columns(Component.translatable(page.bodyKey()).getString());
    // Needs at least one column from the body text; a second column is dropped when the page has a
    // scene.
    left = layoutColumn(columns.get(0), LEFT_W, height);
    if (scene == null && columns.size() > 1) right = layoutColumn(columns.get(1), LEFT_W, height);
  }

  private Laid layoutColumn(String markup, int width, int height) {
    List<List<GuideMarkup.Span>> paragraphs = GuideMarkup.paragraphs(markup);

    // Largest scale at which the column fits, falling back to the smallest: text wraps
    // differently at each, so measure from the layout itself.
    float[] scales = {1f, 0.9f, 0.8f, 0.72f};
    Laid chosen = null;
    for (float s : scales) {
      List<Row> rows = new ArrayList<>();
      int y = 0;
      for (List<GuideMarkup.Span> paragraph : paragraphs) {
        // An empty paragraph adds a 5 px gap instead of a line; wrapped lines are 9 px apart.
        if (paragraph.isEmpty()) { y += 5; continue; }

        MutableComponent line = Component.empty();
        for (GuideMarkup.Span span : paragraph) {
          // A span colour of -1 means none was given, so code spans get CODE and other spans get
          // INK.
          int colour = span.colour() != -1
              ? span.colour()
              : (span.code() ? CODE : INK);
          line.append(Component.literal(span.text())
              .withStyle(Style.EMPTY.withBold(span.bold()).withColor(colour & 0xFFFFFF)));
        }

        // Wrap at width / s, since the column is drawn at scale s.
        List<FormattedCharSequence> wrapped = font.split(line, Math.round(width / s));
        for (FormattedCharSequence row : wrapped) {
          rows.add(new Row(row, y));
          y += 9;
        }
      }
      chosen = new Laid(s, rows);
      // The first scale whose scaled height fits wins; for example, 180 px of rows fails at 1 (180
      // > 154) but may fit at 0.8. If none fits, the 0.72 layout is returned anyway.
      if (y * s <= height) break;
    }
    return chosen;
  }

  private void layoutButtons() {
    buttons.clear();
    boolean contents = pageIndex < 0;

    if (!contents) {
      // On the first page this goes to index -1, because goTo clamps, so the previous button leads
      // to the contents.
      buttons.add(new Button(14, 190, 26, 14, () -> goTo(pageIndex - 1, true),
          Component.translatable("lanmenia.guide.prev")));
      buttons.add(new Button(46, 190, 70, 14, () -> goTo(-1, true),
          Component.translatable("lanmenia.guide.contents")));
    }
    if (pageIndex < pages.size() - 1) {
      buttons.add(new Button(352, 190, 26, 14, () -> goTo(pageIndex + 1, true),
          Component.translatable("lanmenia.guide.next")));
    }
    if (scene != null) {
      // Play/pause and replay carry no tooltip; drawButtons draws their labels instead.
      buttons.add(new Button(206, 190, 54, 14, () -> {
        playing = !playing; lastMillis = Util.getMillis();
      }, null));
      buttons.add(new Button(264, 190, 54, 14, () -> {
        clock = 0f; playing = true; lastMillis = Util.getMillis();
      }, null));

      int[] starts = scene.stepStarts();
      // Each step dot is a clickable square that jumps to the start of its step.
      int row = starts.length * 10 - 4;
      int x0 = RIGHT_X + (LEFT_W - row) / 2 + 2;
      for (int i = 0; i < starts.length; i++) {
        int start = starts[i];
        buttons.add(new Button(x0 + i * 10 - 1, 170, 9, 9,
            () -> { clock = start; playing = true; lastMillis = Util.getMillis(); },
            Component.translatable("lanmenia.guide.step_of", i + 1, starts.length)));
      }
    }
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    renderBackground(g, mouseX, mouseY, partialTick);

    // Never enlarges past 1 and keeps 4 px of margin. In a 300x200 window, scale = min(292/392,
    // 192/216) ≈ 0.745 and originX = (300 - 292) / 2 = 4.
    scale = Math.min(1f, Math.min((width - 8f) / BOOK_W, (height - 8f) / BOOK_H));
    originX = (width - BOOK_W * scale) / 2f;
    originY = (height - BOOK_H * scale) / 2f;
    // Maps the mouse into book coordinates: screen x 100 becomes (100 - 4) / 0.745 ≈ 129.
    double mx = (mouseX - originX) / scale;
    double my = (mouseY - originY) / scale;

    advanceClock();

    PoseStack pose = g.pose();
    pose.pushPose();
    pose.translate(originX, originY, 0f);
    pose.scale(scale, scale, 1f);
    drawBook(g);
    if (pageIndex < 0) drawContents(g, mx, my); else drawPage(g);
    drawButtons(g, mx, my);
    pose.popPose();

    // Tooltips are drawn in window space, outside the book's transform.
    for (Button button : buttons) {
      // Only the first hovered button with a tooltip shows one; these are the arrow, contents and
      // step-dot buttons.
      if (button.tooltip != null && button.contains(mx, my)) {
        g.renderTooltip(font, button.tooltip, mouseX, mouseY);
        break;
      }
    }
  }

  private void advanceClock() {
    long now = Util.getMillis();
    // Capped so a long stall on this page does not jump the animation.
    float dt = Math.min(5f, (now - lastMillis) / 50f);
    lastMillis = now;
    if (playing && scene != null) {
      clock += dt;
      // Wraps instead of stopping: with a length of 200, 199 + 2 becomes 1.
      if (clock >= scene.length()) clock -= scene.length();
    }
  }

  private void drawBook(GuiGraphics g) {
    g.fill(0, 0, BOOK_W, BOOK_H, 0xFF24140A); // cover

    g.fill(1, 1, BOOK_W - 1, BOOK_H - 1, 0xFF4A2E17);
    g.fill(3, 3, BOOK_W - 3, BOOK_H - 3, 0xFF6B4423);
    drawPaper(g, 8, 8, 184, 200);
    drawPaper(g, 200, 8, 184, 200);

    // Shadows fading out from the spine across both pages.
    for (int i = 0; i < 10; i++) {
      // Alpha falls from 70 at the spine to 7 ten pixels away; shifting it into the top byte gives
      // black at that opacity.
      int a = (10 - i) * 7;
      g.fill(192 - i, 8, 193 - i, BOOK_H - 8, a << 24);
      g.fill(200 + i, 8, 201 + i, BOOK_H - 8, a << 24);
    }
    // The spine itself.
    g.fill(SCENE_X - 12, 8, SCENE_X - 4, BOOK_H - 8, 0xFF8B6B45);
  }

  private static void drawPaper(GuiGraphics g, int x, int y, int w, int h) {
    // The edge colour fills the whole rectangle and the page colour is drawn 1 px inside it,
    // leaving a border.
    g.fill(x, y, x + w, y + h, PAGE_EDGE);
    g.fill(x + 1, y + 1, x + w - 1, y + h - 1, PAGE);
  }

  private void drawPage(GuiGraphics g) {
    for (Row row : titleRows) {
      g.drawString(font, row.text, LEFT_X, TEXT_TOP + row.y, INK, false);
    }
    // Sits 2 px below the last title line, inside the 8 px gap before the body.
    int rule = TEXT_TOP + titleRows.size() * 10 + 2;
    g.fill(LEFT_X, rule, LEFT_X + LEFT_W, rule + 1, PAGE_EDGE);

    int bodyTop = TEXT_TOP + titleRows.size() * 10 + 8;
    drawLaid(g, left, LEFT_X, bodyTop);
    // Draws nothing unless layoutText filled a second column.
    drawLaid(g, right, 208, bodyTop);

    if (scene != null) drawScene(g);

    String num = String.format("%d / %d", pageIndex + 1, pages.size());
    // Right-aligned to the column's right edge at x 182, shown as, for example, "3 / 12".
    g.drawString(font, num, LEFT_X + LEFT_W - font.width(num), 194, MUTED, false);
  }

  private void drawLaid(GuiGraphics g, Laid laid, int x, int y) {
    if (laid == null) return;
    PoseStack pose = g.pose();
    pose.pushPose();
    pose.translate(x, y, 0f);
    // Scaling happens after the translation, so the row y values, which were laid out unscaled,
    // shrink with the text.
    pose.scale(laid.scale, laid.scale, 1f);

    for (Row row : laid.rows) {
      g.drawString(font, row.text, 0, row.y, INK, false);
    }
    pose.popPose();
  }

  private void drawScene(GuiGraphics g) {
    // The drawing area; the scene is clipped to it.
    g.fill(SCENE_X - 2, SCENE_Y - 2, SCENE_X + SCENE_W + 2, SCENE_Y + SCENE_H + 2, 0xFF24140A);

    // The scissor takes screen coordinates, so the area is mapped through the book's transform.
    int sx0 = (int) Math.floor(originX + SCENE_X * scale);
    int sy0 = (int) Math.floor(originY + SCENE_Y * scale);
    int sx1 = (int) Math.ceil(originX + (SCENE_X + SCENE_W) * scale);
    int sy1 = (int) Math.ceil(originY + (SCENE_Y + SCENE_H) * scale);

    // Flushed before and after so the scissor applies to the scene alone.
    PoseStack pose = g.pose();
    pose.pushPose();
    pose.translate(SCENE_X, SCENE_Y, 0f);
    g.flush();
    g.enableScissor(sx0, sy0, sx1, sy1);
    // Copied into a local, because the lambda can only capture effectively final values.
    float at = clock;
    GuiGraphicsCanvas canvas = new GuiGraphicsCanvas(g, font);
    g.drawManaged(() -> scene.draw(canvas, at));
    g.flush();
    g.disableScissor();
    pose.popPose();

    // The caption says what the highlighted part is.
    int step = scene.stepAt(clock);
    if (step != captionStep) {
      captionStep = step;
      // Step keys are numbered from 1 while stepAt counts from 0; the wrap width of 156 fits the
      // band minus the accent stripe and padding.
      caption = font.split(Component.translatable(pages.get(pageIndex).stepKey(step + 1)), 156);
    }
    // A fixed band below the scene, showing up to four lines.
    int capTop = SCENE_Y + SCENE_H + 6;
    g.fill(SCENE_X - 2, capTop, SCENE_X + SCENE_W + 2, capTop + 40, PAGE_EDGE);
    g.fill(SCENE_X - 1, capTop + 1, SCENE_X + SCENE_W + 1, capTop + 39, 0xFFE8D9AE);
    g.fill(SCENE_X - 1, capTop + 1, SCENE_X + 2, capTop + 39, ACCENT);
    // Lines past the fourth are not drawn, because the band is only 40 px tall.
    for (int i = 0; i < Math.min(4, caption.size()); i++) {
      g.drawString(font, caption.get(i), SCENE_X + 7, capTop + 5 + i * 9, INK, false);
    }

    // Step dots below the caption: the way to tell where the animation is, and to jump to a
    // stage rather than wait for it.
    int[] starts = scene.stepStarts();
    int dots = starts.length * 10 - 4;
    // Must match the button positions worked out in layoutButtons, or clicks would miss the dots
    // they land on.
    int dx = RIGHT_X + (LEFT_W - dots) / 2 + 2;
    for (int i = 0; i < starts.length; i++) {
      int colour = (i == step) ? ACCENT : 0xFFB59E70;
      g.fill(dx + i * 10, 171, dx + i * 10 + 7, 178, BUTTON_EDGE);
      g.fill(dx + i * 10 + 1, 172, dx + i * 10 + 6, 177, colour);
    }
  }

  /** The chapter list on the left, the focused chapter's pages on the right. */
  private void drawContents(GuiGraphics g, double mx, double my) {
    g.drawString(font, Component.translatable("lanmenia.guide.title")
        .withStyle(Style.EMPTY.withBold(true)), LEFT_X, TEXT_TOP, INK, false);
    int rule = TEXT_TOP + 12;
    g.fill(LEFT_X, rule, LEFT_X + LEFT_W, rule + 1, PAGE_EDGE);

    int y = rule + 7;
    for (FormattedCharSequence row : font.split(Component.translatable("lanmenia.guide.contents_hint"), LEFT_W)) {
      g.drawString(font, row, LEFT_X, y, MUTED, false);
      y += 9;
    }

    List<GuideContent.Chapter> chapters = GuideContent.chapters();
    int hovered = -1;
    for (int i = 0; i < chapters.size(); i++) {
      // Chapter rows are 18 px apart from y 48; clickContents uses the same boxes, so both must
      // change together.
      int ey = 48 + i * 18;
      boolean hot = mx >= 14 && mx < 186 && my >= ey - 2 && my < ey + 16;
      if (hot) {
        hovered = i;
        g.fill(14, ey - 2, 186, ey + 16, 0xFFE8D9AE);
      }
      drawIcon(g, chapters.get(i).icon(), LEFT_X, ey - 1);
      g.drawString(font, Component.translatable(chapters.get(i).titleKey()), LEFT_X + 22, ey + 4, INK, false);
    }

    // The page list follows the pointer; with the pointer elsewhere it keeps the last chapter
    // shown, and starts on the first chapter.
    if (hovered >= 0) focusedChapter = hovered;
    if (focusedChapter < 0) focusedChapter = 0;
    int keysY = 190;
    GuideContent.Chapter focused = chapters.get(focusedChapter);
    g.drawString(font, Component.translatable(focused.titleKey())
        .withStyle(Style.EMPTY.withBold(true)), RIGHT_X, TEXT_TOP, ACCENT, false);
    g.fill(RIGHT_X, TEXT_TOP + 12, RIGHT_X + LEFT_W, TEXT_TOP + 13, PAGE_EDGE);

    int py = TEXT_TOP + 18;
    for (GuideContent.Page page : focused.pages()) {
      List<FormattedCharSequence> rows = font.split(Component.translatable(page.titleKey()), LEFT_W - 4);
      // Each entry is its wrapped lines plus 5 px; clickContents repeats this arithmetic to find
      // which entry was clicked.
      int h = rows.size() * 9 + 5;
      boolean hot = mx >= RIGHT_X - 4 && mx < RIGHT_X + LEFT_W && my >= py - 2 && my < py + h - 2;
      if (hot) g.fill(RIGHT_X - 4, py - 2, RIGHT_X + LEFT_W, py + h - 2, 0xFFE8D9AE);
      for (int i = 0; i < rows.size(); i++) g.drawString(font, rows.get(i), RIGHT_X, py + i * 9, INK, false);
      py += h;
    }

    for (FormattedCharSequence row : font.split(Component.translatable("lanmenia.guide.keys"), LEFT_W)) {
      g.drawString(font, row, LEFT_X, keysY, MUTED, false);
      keysY += 9;
    }
  }

  /** Draws an item's icon by registry id; nothing for an id that does not parse. */
  private void drawIcon(GuiGraphics g, String itemId, int x, int y) {
    ResourceLocation rl = ResourceLocation.tryParse(itemId);
    if (rl == null) return;
    // A new stack is built on each frame for each chapter icon.
    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(rl));
    if (!stack.isEmpty()) g.renderFakeItem(stack, x, y);
  }

  private void drawButtons(GuiGraphics g, double mx, double my) {
    for (Button button : buttons) {
      // The step dots were drawn as part of the scene above.
      if (button.w == 9 && button.h == 9) continue;
      boolean hot = button.contains(mx, my);
      g.fill(button.x, button.y, button.x + button.w, button.y + button.h, BUTTON_EDGE);
      g.fill(button.x + 1, button.y + 1, button.x + button.w - 1, button.y + button.h - 1,
          hot ? BUTTON_HOT : BUTTON);
    }

    // Labels and arrows on top of the button faces; the arrow buttons keep tooltips besides.
    for (Button button : buttons) {
      if (button.w == 26) {
        // Only the previous button (x 14) is left of the spine; the next button is at 352.
        boolean prev = button.x < 196;
        drawArrow(g, button.x + 9, button.y + 3, prev);
      } else if (button.w == 70) {
        g.drawString(font, Component.translatable("lanmenia.guide.contents"),
            button.x + 35 - font.width(Component.translatable("lanmenia.guide.contents")) / 2,
            button.y + 3, INK, false);
      } else if (button.w == 54 && button.x == RIGHT_X - 4) {
        Component label = Component.translatable(playing ? "lanmenia.guide.pause" : "lanmenia.guide.play");
        g.drawString(font, label,
            button.x + 27 - font.width(label) / 2, button.y + 3, INK, false);
      } else if (button.w == 54) {
        Component label = Component.translatable("lanmenia.guide.replay");
        g.drawString(font, label, button.x + 27 - font.width(label) / 2, button.y + 3, INK, false);
      }
    }
  }

  /** A filled triangle, five one-pixel columns. */
  private static void drawArrow(GuiGraphics g, int cx, int cy, boolean left) {
    for (int i = 0; i < 5; i++) {
      // Column i is 2i + 1 px tall around cy + 4; for the left arrow the 1 px column is leftmost,
      // so the tip points left.
      int x0 = left ? cx + i : cx + (4 - i);
      g.fill(x0, cy + 4 - i, x0 + 1, cy + 4 + i + 1, INK);
    }
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    double mx = (mouseX - originX) / scale;
    double my = (mouseY - originY) / scale;
    if (button == 0) {
      // Only the left button acts; on the contents spread, chapter and page rows are tested before
      // the buttons.
      if (pageIndex < 0 && clickContents(mx, my)) return true;
      for (Button b : buttons) {
        if (b.contains(mx, my)) {
          Minecraft.getInstance()
              .getSoundManager()
              .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
          // The click sound plays before the action, and the first matching button consumes the
          // click.
          b.action.run();
          return true;
        }
      }
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  private boolean clickContents(double mx, double my) {
    List<GuideContent.Chapter> chapters = GuideContent.chapters();
    for (int i = 0; i < chapters.size(); i++) {
      int ey = 48 + i * 18;
      if (mx >= 14 && mx < 186 && my >= ey - 2 && my < ey + 16) {
        // A chapter click opens that chapter's first page.
        goTo(indexOfChapter(i), true);
        return true;
      }
    }
    // The focused chapter is the one drawContents last showed, so the click is tested against the
    // list the player can see.
    if (focusedChapter >= 0) {
      GuideContent.Chapter chapter = chapters.get(focusedChapter);
      int py = TEXT_TOP + 18;
      for (int i = 0; i < chapter.pages().size(); i++) {
        List<FormattedCharSequence> rows =
            font.split(Component.translatable(chapter.pages().get(i).titleKey()), LEFT_W - 4);
        int h = rows.size() * 9 + 5;
        if (mx >= RIGHT_X - 4 && mx < RIGHT_X + LEFT_W && my >= py - 2 && my < py + h - 2) {
          goTo(indexOfChapter(focusedChapter) + i, true);
          return true;
        }
        py += h;
      }
    }
    return false;
  }

  private int indexOfChapter(int chapter) {
    int index = 0;
    // With chapters of 3 and 5 pages, chapter 2 starts at index 8.
    for (int i = 0; i < chapter; i++) index += GuideContent.chapters().get(i).pages().size();
    return index;
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    switch (keyCode) {
      case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_A -> {
        // Returns true even when nothing changes, so the key is consumed on the contents spread
        // and on the last page.
        if (pageIndex > -1) goTo(pageIndex - 1, true); return true;
      }
      case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_D -> {
        if (pageIndex < pages.size() - 1) goTo(pageIndex + 1, true); return true;
      }
      // Home always goes to the contents spread, with the page-turn sound.
      case GLFW.GLFW_KEY_HOME -> { goTo(-1, true); return true; }
      case GLFW.GLFW_KEY_SPACE -> {
        // Resetting lastMillis stops time spent paused from counting once play resumes; R restarts
        // from 0 the same way the replay button does.
        playing = !playing; lastMillis = Util.getMillis(); return true;
      }
      case GLFW.GLFW_KEY_R -> {
        clock = 0f; playing = true; lastMillis = Util.getMillis(); return true;
      }
      default -> { }
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }

  private record Button(int x, int y, int w, int h, Runnable action, Component tooltip) {
    boolean contains(double mx, double my) {
      // The box is half-open, so a 9 px button at x 270 covers 270 through 278.
      return mx >= x && mx < x + w && my >= y && my < y + h;
    }
  }

  /**
   * y is relative to the top of the text block, before any scale.
   */
  private record Row(FormattedCharSequence text, int y) { }

  /**
   * Holds the scale layoutColumn chose and the rows wrapped for it; drawLaid applies both
   * together.
   */
  private record Laid(float scale, List<Row> rows) { }
}
