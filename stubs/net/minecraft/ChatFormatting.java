package net.minecraft;

/** Stand-in for the game's ChatFormatting: the text styles the mod uses. */
public enum ChatFormatting {
    GRAY, ITALIC
}
