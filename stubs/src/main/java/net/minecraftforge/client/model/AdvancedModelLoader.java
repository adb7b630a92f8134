// Stand-in for Forge's AdvancedModelLoader. No model file is read: a loaded model draws by recording its
// location in drawn.
package net.minecraftforge.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;

public class AdvancedModelLoader {
    public static final List<String> drawn = new ArrayList<String>();

    public static IModelCustom loadModel(final ResourceLocation resource) {
        return new IModelCustom() {
            public void renderAll() {
                drawn.add(resource.toString());
            }
        };
    }
}
