// Stand-in for Forge's IModelCustom: a loaded model.
package net.minecraftforge.client.model;

public interface IModelCustom {
    void renderAll();
}
