package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for the game's MutableComponent: text that can be styled. Nothing renders here, so a style keeps only the text. */
public final class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent withStyle(ChatFormatting... formats) { return this; }

    @Override public String getString() { return text; }
}
