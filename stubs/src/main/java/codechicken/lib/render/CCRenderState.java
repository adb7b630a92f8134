// Stand-in for CodeChickenLib's CCRenderState, whose no-argument constructor is private.
package codechicken.lib.render;

public class CCRenderState {
    private CCRenderState() {
    }
}
