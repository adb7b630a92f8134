/*
 * FML loading plugin that names the bytecode transformer classes for the loader to instantiate,
 * and declares no mod container, setup class or access transformer.
 */
package com.tornelix.fusionpatch;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

public class LoadingPlugin implements IFMLLoadingPlugin {
    public String[] getASMTransformerClass() {
        // Classes are named only by string, so each entry must match a transformer's binary name
        // exactly or it cannot be loaded.
        return new String[]{
                "com.tornelix.fusionpatch.Transformer",
                "com.tornelix.fusionpatch.CCRenderStateTransformer",
                "com.tornelix.fusionpatch.RenderUtilsTransformer",
                "com.tornelix.fusionpatch.RenderStateGuardTransformer",
                "com.tornelix.fusionpatch.GameplayTransformer",
                "com.tornelix.fusionpatch.HudInterfaceTransformer",
                "com.tornelix.fusionpatch.DirectModelTransformer",
                "com.tornelix.fusionpatch.GuiStateTransformer",
                "com.tornelix.fusionpatch.RecipeButtonTransformer"
        };
    }

    public String getModContainerClass() {
        // Null means no mod container is registered by this plugin.
        return null;
    }

    public String getSetupClass() {
        return null;
    }

    /**
     * The data map is not read; the method only logs a line.
     */
    public void injectData(Map<String, Object> data) {
        System.out.println("[DraconicMinus-FusionPatch] CoreMod loaded (1.7 Fusion NEI recipes button).");
    }

    public String getAccessTransformerClass() {
        return null;
    }
}
