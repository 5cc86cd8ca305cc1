package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API: who runs a command. */
public interface CommandSender {
    void sendMessage(Component message);
    boolean hasPermission(String permission);
    String getName();
}
