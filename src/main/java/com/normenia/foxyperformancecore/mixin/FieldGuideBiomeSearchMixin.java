/*
 * Speeds up biome matching in a third-party field guide mod's client search. @Pseudo and require =
 * 0 let the mixin apply only where that class and its call sites exist. Each matchByBiome call
 * runs inside a FieldGuideSearchScope. Within that scope, the biome addition and removal lists
 * fetched per entry are passed through candidates together with the entry's id, which lets the
 * scope narrow them.
 */
package com.normenia.foxyperformancecore.mixin;

import com.normenia.foxyperformancecore.FieldGuideSearchScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo @Mixin(targets = "com.evandev.fieldguide.client.search.SearchManager", remap = false)
abstract class FieldGuideBiomeSearchMixin {
    @WrapMethod(method = "matchByBiome", require = 0)
    private static List<Object> normenia$queryScope(String query, List<Object> entries, boolean exact, Operation<List<Object>> original) {
        // try-with-resources closes the scope even if the original search throws.
        try (FieldGuideSearchScope scope = FieldGuideSearchScope.open(FieldGuideSearchScope.enabled())) { return original.call(query, entries, exact); }
    }

    @WrapOperation(method = "matchByBiome", at = @At(value = "INVOKE", target = "Lcom/evandev/fieldguide/client/ClientFieldGuideManager;getBiomeAdditions()Ljava/util/List;"), require = 0)
    private static List<String> normenia$indexedAdditions(@Coerce Object manager, Operation<List<String>> original, @Local(name = "entryId") ResourceLocation entryId) {
        return FieldGuideSearchScope.candidates(original.call(manager), entryId.toString());
    }

    @WrapOperation(method = "matchByBiome", at = @At(value = "INVOKE", target = "Lcom/evandev/fieldguide/client/ClientFieldGuideManager;getBiomeRemovals()Ljava/util/List;"), require = 0)
    private static List<String> normenia$indexedRemovals(@Coerce Object manager, Operation<List<String>> original, @Local(name = "entryId") ResourceLocation entryId) {
        return FieldGuideSearchScope.candidates(original.call(manager), entryId.toString());
    }
}
