/*
 * Declares the NeoForge mod entry class, identified by the MODID constant.
 */
package com.example.tokenoffriendship;

import net.neoforged.fml.common.Mod;

@Mod(TokenofFriendship.MODID)
public final class TokenofFriendship {
    public static final String MODID = "tokenoffriendship";
}
