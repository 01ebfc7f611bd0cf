/*
 * Runs when a JSON reload listener's directory scan returns. At that point every file in the
 * directory has been parsed into the output map. The map and the directory name are then passed to
 * CompatibilityFixes.repairJson, which can modify entries in place.
 */
package com.normenia.foxyperformancecore.mixin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.normenia.foxyperformancecore.CompatibilityFixes;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SimpleJsonResourceReloadListener.class)
abstract class JsonResourceRepairMixin {
    @Inject(method = "scanDirectory", at = @At("RETURN"))
    private static void normenia$repairSchemas(ResourceManager manager, String directory, Gson gson, Map<ResourceLocation, JsonElement> output, CallbackInfo ci) {
        CompatibilityFixes.repairJson(directory, output);
    }
}
