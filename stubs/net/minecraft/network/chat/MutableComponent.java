// Stand-in for Minecraft's MutableComponent (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, a style, and appended siblings. */
public final class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** The loaded translation with %s, %d, %n$s filled from the arguments; the key when there is none. */
    private String translate() {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        // Fills %d as well, and leaves a placeholder whose index is out of range as written;
        // Minecraft accepts only %s and %%, and otherwise shows the raw translation.
        while (m.find()) {
            String filled;
            if (m.group(2).equals("%")) {
                filled = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                filled = index >= 0 && index < args.length ? render(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(filled));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String render(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) { return append(sibling); }

    public MutableComponent withStyle(Style other) {
        style = style.merge(other);
        return this;
    }

    /**
     * Takes only the format's colour; Minecraft applies the whole format, so bold or reset formats
     * change the style there.
     */
    public MutableComponent withStyle(ChatFormatting format) { return withStyle(Style.EMPTY.withColor(format.getColor())); }

    public MutableComponent m_130940_(ChatFormatting format) { return withStyle(format); }
}
