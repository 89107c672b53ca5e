// Stand-in for Minecraft's Component (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown: translations filled in, siblings appended. */
    String getString();

    Style getStyle();

    MutableComponent m_6881_();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent m_237113_(String text) { return literal(text); }

    static MutableComponent m_237115_(String key) { return translatable(key); }

    static MutableComponent m_237110_(String key, Object... args) { return translatable(key, args); }

    static MutableComponent m_237119_() { return empty(); }
}
