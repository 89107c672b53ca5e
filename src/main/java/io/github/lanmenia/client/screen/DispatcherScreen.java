/*
 * Shows a server-supplied snapshot of drivers as a paged list, lets the user select one, and sends
 * show-route, recall or refresh requests for it. The constructor and refresh(payload) store the
 * rows. m_7856_ builds one unlabelled button for each row in the visible window, plus scroll
 * arrows and the action buttons. m_88315_ then paints each row's text over its button. The
 * selected and scroll fields are indices into rows, so refresh clamps both and calls m_232761_ to
 * rebuild the buttons. m_86600_ counts ticks and asks the server for a new snapshot every
 * REFRESH_TICKS calls.
 */
package io.github.lanmenia.client.screen;

import io.github.lanmenia.network.DispatcherActionPayload;
import io.github.lanmenia.network.DispatcherRow;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.OpenDispatcherPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The dispatcher overview: one compact row per driver in a scrollable list. Clicking a row
 * selects that driver; the action buttons then apply to the selection.
 */
public final class DispatcherScreen extends Screen {
    /**
     * The panel is centred by left() and top(), which subtract these sizes from the screen size
     * and halve the rest; on a 480-wide screen, left is (480 - 340) / 2 = 70.
     */
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 244;
    /**
     * Only this many rows get buttons and text; with more rows, the arrows and the mouse wheel
     * move the window. ROW is the vertical pitch, and row buttons are 18 tall, which leaves a
     * 2-pixel gap.
     */
    private static final int VISIBLE_ROWS = 7;
    private static final int ROW = 20;
    /** Poll interval while open (2 s). */
    private static final int REFRESH_TICKS = 40;
    /**
     * Fuel at or below this percentage is drawn red, so 20 is red and 21 is dark grey.
     */
    private static final int LOW_FUEL = 20;

    /**
     * Replaced whole by refresh; selected and scroll point into it, so they are re-clamped
     * whenever it changes.
     */
    private List<DispatcherRow> rows;

    /** Index of the selected row in the whole list. */
    private int selected;
    /**
     * Index of the first visible row, kept in 0..max(0, size - 7); with 10 rows the range is 0..3.
     */
    private int scroll;
    /**
     * Reset only by the timed poll in m_86600_; the refresh button does not touch it.
     */
    private int sinceRefresh;

    private Button recallButton;
    private Button showButton;

    public DispatcherScreen(OpenDispatcherPayload payload) {
        super(Component.m_237115_("lanmenia.screen.dispatcher_title"));
        this.rows = payload.rows();
    }

    /** Replaces the snapshot when the server answers a refresh. */
    public void refresh(OpenDispatcherPayload payload) {
        rows = payload.rows();
        // If the list shrinks from 5 rows to 3 with row 4 selected, the selection becomes 2; an
        // empty list gives 0, which act rejects because 0 < 0 fails.
        selected = Mth.m_14045_(selected, 0, Math.max(0, rows.size() - 1));
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, rows.size() - VISIBLE_ROWS));
        // Row buttons, tooltips and arrow states are built from rows and scroll in m_7856_, so
        // they are rebuilt for the new snapshot.
        m_232761_();
    }

    private int left() {
        return (this.f_96543_ - PANEL_WIDTH) / 2;
    }

    private int top() {
        return (this.f_96544_ - PANEL_HEIGHT) / 2;
    }

    private int listTop() {
        return top() + 34;
    }

    @Override
    protected void m_7856_() {
        int x = left() + 10;
        int width = PANEL_WIDTH - 20;
        int rowsTop = listTop();
        // index is a new local on each pass, so each lambda selects its own row; the label is
        // empty because drawRow paints the text later.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            if (index >= rows.size()) break;
            m_142416_(Button.m_253074_(Component.m_237119_(), b -> select(index))
                    .m_252987_(x, rowsTop + i * ROW, width, 18)
                    .m_257505_(Tooltip.m_257550_(tooltipFor(rows.get(index))))
                    .m_253136_());
        }
        if (rows.size() > VISIBLE_ROWS) {
            Button up = m_142416_(Button.m_253074_(Component.m_237113_("▲"), b -> scrollBy(-1))
                    .m_252987_(x + width - 18, rowsTop - ROW, 18, 18).m_253136_());
            // Up is disabled at scroll 0 and down once scroll reaches size - 7, so the arrows
            // cannot push past either end.
            up.f_93623_ = scroll > 0;
            Button down = m_142416_(Button.m_253074_(Component.m_237113_("▼"), b -> scrollBy(1))
                    .m_252987_(x + width - 18, rowsTop + VISIBLE_ROWS * ROW, 18, 18).m_253136_());
            down.f_93623_ = scroll < rows.size() - VISIBLE_ROWS;
        }

        // third = (320 - 8) / 3 = 104, so the show, recall and refresh buttons start at x, x + 108
        // and x + 216 with 4-pixel gaps.
        int actions = top() + PANEL_HEIGHT - 50;
        int third = (width - 8) / 3;
        showButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.dispatcher_show"),
                        b -> act(DispatcherActionPayload.Action.SHOW_ROUTE))
                .m_252987_(x, actions, third, 20).m_253136_());
        recallButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("lanmenia.screen.dispatcher_recall"),
                        b -> act(DispatcherActionPayload.Action.RECALL))
                .m_252987_(x + third + 4, actions, third, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("lanmenia.screen.dispatcher_recall_tooltip")))
                .m_253136_());
        // The reply arrives through refresh(payload).
        m_142416_(Button.m_253074_(Component.m_237115_("lanmenia.screen.dispatcher_refresh"),
                        b -> ModNetwork.sendToServer(DispatcherActionPayload.refresh()))
                .m_252987_(x + (third + 4) * 2, actions, third, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, top() + PANEL_HEIGHT - 26, width, 20).m_253136_());
        // With no rows there is nothing to act on, so both action buttons are disabled; act still
        // checks the range itself.
        boolean any = !rows.isEmpty();
        recallButton.f_93623_ = any;
        showButton.f_93623_ = any;
    }

    @Override
    public void m_86600_() {
        // The pre-increment makes the 40th call send the request and reset the counter.
        if (++sinceRefresh >= REFRESH_TICKS) {
            sinceRefresh = 0;
            ModNetwork.sendToServer(DispatcherActionPayload.refresh());
        }
    }

    private void select(int index) {
        selected = index;
        m_232761_();
    }

    private void scrollBy(int delta) {
        // Only a real change rebuilds the widgets; pressing up at scroll 0 does nothing.
        int max = Math.max(0, rows.size() - VISIBLE_ROWS);
        int next = Mth.m_14045_(scroll + delta, 0, max);
        if (next != scroll) {
            scroll = next;
            m_232761_();
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // The wheel is consumed only when the list can scroll; a positive scrollY moves the window
        // up one row.
        if (rows.size() > VISIBLE_ROWS && scrollY != 0.0) {
            scrollBy(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    private void act(DispatcherActionPayload.Action action) {
        // Sends the selected row's driver value rather than its index.
        if (selected >= 0 && selected < rows.size()) {
            ModNetwork.sendToServer(new DispatcherActionPayload(action, rows.get(selected).driver()));
        }
    }

    private static Component tooltipFor(DispatcherRow row) {
        return Component.m_237110_("lanmenia.screen.dispatcher_tooltip",
                Component.m_237113_(row.vehicleName()), Component.m_237113_(row.progress()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xC0101018);
        graphics.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF4A4A5A);
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("lanmenia.screen.dispatcher_count", rows.size()),
                this.f_96543_ / 2, top + 8, 0xFFFFFF);
        graphics.m_280656_(left + 8, left + PANEL_WIDTH - 8, top + 21, 0xFF4A4A5A);

        for (var renderable : this.f_169369_) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The empty hint replaces the row text, and the early return skips the row loop.
        if (rows.isEmpty()) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237115_("lanmenia.screen.dispatcher_empty").m_130940_(ChatFormatting.GRAY),
                    this.f_96543_ / 2, listTop() + 20, 0x909090);
            return;
        }
        int rowsTop = listTop();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            if (index >= rows.size()) break;
            // Text sits 5 pixels into the 18-pixel button, and the highlight compares absolute
            // indices, so it survives scrolling.
            drawRow(graphics, rows.get(index), left + 16, rowsTop + i * ROW + 5, index == selected);
        }
    }

    private void drawRow(GuiGraphics graphics, DispatcherRow row, int x, int y, boolean isSelected) {
        // Selection green wins over the white used when mine() is true; other drivers are grey.
        int nameColor = isSelected ? 0x7FFF7F : (row.mine() ? 0xFFFFFF : 0xC0C0D0);
        graphics.m_280614_(this.f_96547_, Component.m_237113_(trim(row.driverName(), 14)), x, y, nameColor, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_(trim(row.route(), 12)).m_130940_(ChatFormatting.GRAY),
                x + 90, y, 0xC0C0D0, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_(row.state()).m_130940_(ChatFormatting.AQUA),
                x + 172, y, 0xC0C0D0, false);
        // speed arrives scaled by 100, so 1234 prints as "12.3"; Locale.ROOT keeps the decimal
        // point a dot.
        graphics.m_280614_(this.f_96547_,
                Component.m_237113_(String.format(Locale.ROOT, "%.1f", row.speed() / 100.0)).m_130940_(ChatFormatting.DARK_GRAY),
                x + 242, y, 0x909090, false);
        // A negative fuel value hides the fuel column.
        if (row.fuel() >= 0) {
            Component fuel = Component.m_237113_(row.fuel() + "%")
                    .m_130940_(row.fuel() <= LOW_FUEL ? ChatFormatting.RED : ChatFormatting.DARK_GRAY);
            graphics.m_280614_(this.f_96547_, fuel, x + 272, y, 0x909090, false);
        }
        if (row.passengers() > 0) {
            graphics.m_280614_(this.f_96547_, Component.m_237113_("§e☰" + row.passengers()), x + 302, y, 0xFFFF80, false);
        }
    }

    private static String trim(String text, int length) {
        // Longer text keeps length - 1 characters plus an ellipsis, so the result is exactly
        // length characters: a 16-character name with a limit of 14 becomes 13 characters and "…".
        return text.length() <= length ? text : text.substring(0, length - 1) + "…";
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
