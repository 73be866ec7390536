// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

/** The server console: it holds every permission. */
public class ConsoleCommandSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print(getName(), message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    /** Host side: every message the console was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
