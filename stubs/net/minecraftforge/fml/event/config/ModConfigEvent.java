// Stand-in for Forge's ModConfigEvent: posted on the mod bus once a config has loaded.
package net.minecraftforge.fml.event.config;

public class ModConfigEvent {
}
