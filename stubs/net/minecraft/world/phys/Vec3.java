package net.minecraft.world.phys;

/** Stand-in for the game's Vec3: an immutable vector of three doubles. */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double lengthSqr() { return x * x + y * y + z * z; }

    /** A vector too short to have a direction normalizes to ZERO. */
    public Vec3 normalize() {
        double length = Math.sqrt(lengthSqr());
        return length < 1.0e-4 ? ZERO : new Vec3(x / length, y / length, z / length);
    }
}
