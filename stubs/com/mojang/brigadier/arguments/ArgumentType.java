// Stand-in for Brigadier's ArgumentType (Mojang's library; no registry serves it): what the dispatcher needs.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The value of one input word. */
    T parse(String word) throws CommandSyntaxException;
}
