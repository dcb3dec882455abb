package net.minecraft.core.particles;

/** Stand-in for the game's ParticleOptions: what a level can send as particles. */
public interface ParticleOptions {
}
