// Stand-in for Brigadier's CommandSyntaxException (Mojang's library; no registry serves it): only what LanmeNia calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
