// Stand-in for Minecraft's Registry: only used as a type.
package net.minecraft.core;

public interface Registry<T> {
}
