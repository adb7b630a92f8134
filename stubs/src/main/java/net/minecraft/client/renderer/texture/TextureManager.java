// Stand-in for Minecraft's TextureManager, passed through to item renderers.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
