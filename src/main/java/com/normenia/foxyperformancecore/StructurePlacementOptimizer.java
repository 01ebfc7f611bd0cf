/*
 * Lets structure placement skip processor handling when nothing would process the blocks. eligible
 * accepts only plain settings with an empty processor list. withoutProcessors then places each
 * block through the settings' position transform plus the offset, and records the work in
 * StructureOptimizationMetrics.
 */
package com.normenia.foxyperformancecore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class StructurePlacementOptimizer {
    private StructurePlacementOptimizer() {
    }

    public static boolean enabled() {
        return FoxyConfig.OPTIMIZE_STRUCTURE_PLACEMENT.getAsBoolean();
    }

    /**
     * Requests above 64 are cut to 64 and smaller ones are kept, so 200 yields 64 and 10 yields
     * 10.
     */
    public static int auxiliaryCapacity(int requested) {
        return Math.min(requested, 64);
    }

    public static boolean eligible(StructurePlaceSettings settings) {
        // The exact class comparison rejects any subclass of StructurePlaceSettings, even one that
        // has no processors.
        return settings.getClass() == StructurePlaceSettings.class && settings.getProcessors().isEmpty();
    }

    public static List<StructureTemplate.StructureBlockInfo> withoutProcessors(
        BlockPos offset,
        StructurePlaceSettings settings,
        List<StructureTemplate.StructureBlockInfo> blocks
    ) {
        // The result keeps the input's order and size, one entry per block.
        List<StructureTemplate.StructureBlockInfo> result = new ArrayList<>(blocks.size());
        for (StructureTemplate.StructureBlockInfo block : blocks) {
            BlockPos position = StructureTemplate.calculateRelativePosition(settings, block.pos()).offset(offset);
            // The tag is copied, so returned entries share no mutable NBT with the source list; a
            // null tag stays null.
            result.add(new StructureTemplate.StructureBlockInfo(
                position,
                block.state(),
                block.nbt() == null ? null : block.nbt().copy()
            ));
        }
        // The fast-path counter grows by one per call, and the block counter by the number of
        // input blocks.
        StructureOptimizationMetrics.fastPath(blocks.size());
        return result;
    }
}
