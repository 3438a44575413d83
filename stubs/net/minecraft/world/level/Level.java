// Stand-in for Minecraft's Level: only used as a type.
package net.minecraft.world.level;

public abstract class Level {
}
