package net.minecraft.network.chat;

/** Stand-in for the game's Component: a piece of chat text. */
public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }
}
