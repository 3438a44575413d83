// Stand-in for Minecraft's ResourceLocation: a "namespace:path" id, equal by value.
package net.minecraft.resources;

/**
 * Ids are not validated here, unlike Minecraft.
 */
public record ResourceLocation(String id) {
    @Override
    public String toString() {
        return id;
    }
}
