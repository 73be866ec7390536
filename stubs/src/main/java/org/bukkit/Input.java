// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

/** The movement keys a player holds. */
public record Input(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump) {
}
