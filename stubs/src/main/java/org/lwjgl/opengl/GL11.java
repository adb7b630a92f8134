// Stand-in for LWJGL's GL11. The renderer is not rebuilt: this keeps only the state that the fusion patches
// change (enabled capabilities, the current colour, the attrib and matrix stacks, display lists called and
// the capabilities each draw ran with) so that the example and the tests can read it.
package org.lwjgl.opengl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GL11 {
    public static final int GL_QUADS = 0x0007;
    public static final int GL_LIGHTING = 0x0B50;
    public static final int GL_ALPHA_TEST = 0x0BC0;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_TEXTURE_2D = 0x0DE1;

    private static final Set<Integer> enabled = new HashSet<Integer>();
    private static float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final Deque<Object[]> attribStack = new ArrayDeque<Object[]>();
    private static int matrixDepth;
    private static int lists;
    /** The display lists called, in order. */
    public static final List<Integer> calledLists = new ArrayList<Integer>();
    /** For each glBegin, the capabilities enabled at that moment. */
    public static final List<Set<Integer>> draws = new ArrayList<Set<Integer>>();

    private GL11() {
    }

    public static void glEnable(int cap) {
        enabled.add(cap);
    }

    public static void glDisable(int cap) {
        enabled.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return enabled.contains(cap);
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
        color = new float[]{red, green, blue, alpha};
    }

    /** The current colour, as glGetFloat(GL_CURRENT_COLOR) would give it. */
    public static float[] currentColor() {
        return color.clone();
    }

    public static void glPushAttrib(int mask) {
        attribStack.push(new Object[]{new HashSet<Integer>(enabled), color});
    }

    public static void glPopAttrib() {
        Object[] saved = attribStack.pop();
        enabled.clear();
        @SuppressWarnings("unchecked")
        Set<Integer> caps = (Set<Integer>) saved[0];
        enabled.addAll(caps);
        color = (float[]) saved[1];
    }

    public static int attribDepth() {
        return attribStack.size();
    }

    public static void glPushMatrix() {
        matrixDepth++;
    }

    public static void glPopMatrix() {
        matrixDepth--;
    }

    public static int matrixDepth() {
        return matrixDepth;
    }

    public static int glGenLists(int range) {
        lists += range;
        return lists - range + 1;
    }

    public static void glCallList(int list) {
        calledLists.add(list);
    }

    public static void glBegin(int mode) {
        draws.add(new HashSet<Integer>(enabled));
    }

    public static void glVertex3d(double x, double y, double z) {
    }

    public static void glEnd() {
    }
}
