/*
 * Carries the sorted route names, the planner selection, entity names, status text and a driving
 * flag from server to client, and decodes them in the same order.
 */
package io.github.lanmenia.network;

import io.github.lanmenia.item.PlannerSelection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Opens the client planner screen with all values owned by the server. */
public record OpenPlannerScreenPayload(
        List<String> routes,
        PlannerSelection selection,
        String driverName,
        String vehicleName,
        String status,
        boolean driving
) {
    public void write(FriendlyByteBuf buffer) {
        buffer.m_236828_(routes, (buf, route) -> buf.m_130070_(route));
        // The selection sits between the route list and the strings, so PlannerSelection.read must
        // consume exactly what write produces or every later field is misread.
        selection.write(buffer);
        buffer.m_130070_(driverName);
        buffer.m_130070_(vehicleName);
        buffer.m_130070_(status);
        buffer.writeBoolean(driving);
    }

    public static OpenPlannerScreenPayload read(FriendlyByteBuf buffer) {
        return new OpenPlannerScreenPayload(
            buffer.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_),
            PlannerSelection.read(buffer),
            buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(), buffer.readBoolean());
    }
}
