/*
 * Adds a built-in pack taken from this mod's resourcepacks/foxy_fixes folder for whichever pack
 * type the event is currently asking about.
 */
package com.normenia.foxyperformancecore;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.neoforge.event.AddPackFindersEvent;

final class FoxyResourceFixPack {
    private static final ResourceLocation LOCATION =
            ResourceLocation.fromNamespaceAndPath(FoxyPerformanceCore.MOD_ID, "resourcepacks/foxy_fixes");

    private FoxyResourceFixPack() {
    }

    /**
     * Passing true marks the pack as always active, and Pack.Position.TOP places it above other
     * packs, so its files take precedence.
     */
    static void register(AddPackFindersEvent event) {
        event.addPackFinders(
                LOCATION,
                event.getPackType(),
                Component.literal("Acme Studio FOXY COZY Compatibility Fixes"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP);
    }
}
