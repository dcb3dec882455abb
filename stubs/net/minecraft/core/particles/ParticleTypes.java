package net.minecraft.core.particles;

/** Stand-in for the game's ParticleTypes: the particles the mod sends. */
public final class ParticleTypes {
    public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");

    private ParticleTypes() {}
}
