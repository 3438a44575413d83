// Stand-in for OPAC's forceload ticket manager: its region ticket type.
package xaero.pac.common.server.claims.forceload;

import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

public class ForceLoadTicketManager {
    public static final TicketType<ChunkPos> OPAC_TICKET = new TicketType<>("openpartiesandclaims:forceload");
}
