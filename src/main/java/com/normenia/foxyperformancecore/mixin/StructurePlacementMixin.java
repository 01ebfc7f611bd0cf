/*
 * Hooks two points of structure template placement. At the start of processBlockInfos, a settings
 * object that StructurePlacementOptimizer accepts gets its block list from withoutProcessors, and
 * the original processor loop is cancelled; otherwise the game's own code runs. Inside
 * placeInWorld, the first two capacity-sized Guava list creations are replaced by
 * IndexedBlockPosList instances, and each swap is recorded in StructureOptimizationMetrics. Each
 * hook checks enabled() on every call and falls back to the game's code when it is false.
 */
package com.normenia.foxyperformancecore.mixin;

import com.normenia.foxyperformancecore.IndexedBlockPosList;
import com.normenia.foxyperformancecore.StructureOptimizationMetrics;
import com.normenia.foxyperformancecore.StructurePlacementOptimizer;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StructureTemplate.class)
abstract class StructurePlacementMixin {
    /**
     * With no processor to run, each block only moves into place, so the processor loop is skipped.
     */
    @Inject(method = "processBlockInfos", at = @At("HEAD"), cancellable = true)
    private static void normenia$emptyProcessorFastPath(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, List<StructureTemplate.StructureBlockInfo> blockInfos, StructureTemplate template, CallbackInfoReturnable<List<StructureTemplate.StructureBlockInfo>> cir) {
        // Setting a return value on this cancellable HEAD injection ends processBlockInfos with
        // that list, so the game's loop never runs. When either check fails, nothing is set and
        // the method continues as usual.
        if (StructurePlacementOptimizer.enabled() && StructurePlacementOptimizer.eligible(settings)) cir.setReturnValue(StructurePlacementOptimizer.withoutProcessors(offset, settings, blockInfos));
    }

    /**
     * The waterlogging and water-source position lists start smaller and index their lookups, so
     * the water rule's contains check per neighbour stops scanning the whole list.
     */
    @WrapOperation(method = "placeInWorld", at = {
            @At(value = "INVOKE", target = "Lcom/google/common/collect/Lists;newArrayListWithCapacity(I)Ljava/util/ArrayList;", ordinal = 0),
            @At(value = "INVOKE", target = "Lcom/google/common/collect/Lists;newArrayListWithCapacity(I)Ljava/util/ArrayList;", ordinal = 1)})
    private ArrayList<BlockPos> normenia$indexedPositions(int requested, Operation<ArrayList<BlockPos>> original) {
        // When disabled, the game gets exactly the plain list it asked for, and no metrics are
        // recorded.
        if (!StructurePlacementOptimizer.enabled()) return original.call(requested);
        // The reserved capacity comes from the optimizer and can differ from the requested one;
        // both sizes are handed to the metrics on the next line.
        int capacity = StructurePlacementOptimizer.auxiliaryCapacity(requested);
        // Records the requested and reserved sizes, so the code-optimizations report can show how
        // many slots were not reserved up front.
        StructureOptimizationMetrics.buffer(requested, capacity);
        // The declared return type is ArrayList, so IndexedBlockPosList must extend it for the
        // game's list code to keep working; its indexed contains lookups are the reason for the
        // swap.
        return new IndexedBlockPosList(capacity);
    }
}
