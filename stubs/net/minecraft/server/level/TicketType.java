// Stand-in for Minecraft's TicketType: a named kind of chunk ticket.
package net.minecraft.server.level;

public record TicketType<T>(String name) {
}
