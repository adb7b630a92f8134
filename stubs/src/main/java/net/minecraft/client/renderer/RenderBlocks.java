// Stand-in for Minecraft's RenderBlocks, passed through to item renderers.
package net.minecraft.client.renderer;

public class RenderBlocks {
}
