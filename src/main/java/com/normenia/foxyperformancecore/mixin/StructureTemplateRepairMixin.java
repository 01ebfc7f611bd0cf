/*
 * Before a structure template reads its NBT, and only while CompatibilityFixes is enabled, hands
 * the tag to StructureSignRepair. The returned count is added to the repaired-sign total, which
 * the world measurement reports as a delta.
 */
package com.normenia.foxyperformancecore.mixin;

import com.normenia.foxyperformancecore.CompatibilityFixes;
import com.normenia.foxyperformancecore.StructureSignRepair;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureTemplate.class)
abstract class StructureTemplateRepairMixin {
    @Inject(method = "load", at = @At("HEAD"))
    private void normenia$repairTemplate(HolderGetter<Block> blocks, CompoundTag tag, CallbackInfo ci) {
        // Injected at HEAD, so load reads the tag as repairTemplate left it.
        if (CompatibilityFixes.enabled()) CompatibilityFixes.recordSigns(StructureSignRepair.repairTemplate(tag));
    }
}
