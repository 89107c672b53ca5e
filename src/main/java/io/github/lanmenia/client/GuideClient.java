package io.github.lanmenia.client;

import io.github.lanmenia.client.screen.GuideScreen;

import net.minecraft.client.Minecraft;

/**
 * Client-side entry points for the guide book.
 */
public final class GuideClient {
  private GuideClient() {}

  /** Opens the guide. The screen reopens on the page the player was last reading. */
  public static void open() {
    // The constructor clamps the stored page, so a page list that has shrunk since the last read
    // still lands in range.
    Minecraft.getInstance().setScreen(new GuideScreen());
  }
}
