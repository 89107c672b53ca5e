// Stand-in for Minecraft's FormattedCharSequence (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.util;

/** One laid-out line of text; the font that splits text decides what it holds. */
public interface FormattedCharSequence {
}
