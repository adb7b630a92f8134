/*
 * Patches one GUI helper class so that its drawGradientRect with descriptor (IIIIIIFD)V sets
 * OpenGL state around its body. On entry the method disables 2D texturing, enables blending and
 * disables alpha testing. Before each void return it disables blending and enables alpha testing
 * and 2D texturing again. Every other class and method passes through unchanged. Any failure is
 * logged and the original bytes are returned.
 */
package com.tornelix.fusionpatch;

import net.minecraft.launchwrapper.IClassTransformer;

import org.lwjgl.opengl.GL11;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class GuiStateTransformer implements IClassTransformer, Opcodes {
    private static final String TARGET = "ru/nanolive/draconicplus/common/fusioncrafting/client/gui/GuiHelper";
    /**
     * Six ints, a float and a double, returning void; other overloads with the same name are not
     * touched.
     */
    private static final String DESC = "(IIIIIIFD)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String className = (transformedName == null ? name : transformedName).replace('.', '/');
        if (!TARGET.equals(className)) return basicClass;
        try {
            ClassReader reader = new ClassReader(basicClass);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM4, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String methodName, String methodDesc, String signature, String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, methodName, methodDesc, signature, exceptions);
                    if ("drawGradientRect".equals(methodName) && DESC.equals(methodDesc)) {
                        return new MethodVisitor(Opcodes.ASM4, mv) {
                            @Override
                            public void visitCode() {
                                // The base call comes first so that the state calls sit at the
                                // very start of the body, ahead of any original instruction.
                                super.visitCode();
                                // SIPUSH is needed because the GL constants do not fit BIPUSH's
                                // range of -128 to 127; GL_BLEND, for example, is 3042.
                                mv.visitIntInsn(SIPUSH, GL11.GL_TEXTURE_2D);
                                mv.visitMethodInsn(INVOKESTATIC, "org/lwjgl/opengl/GL11", "glDisable", "(I)V", false);
                                mv.visitIntInsn(SIPUSH, GL11.GL_BLEND);
                                mv.visitMethodInsn(INVOKESTATIC, "org/lwjgl/opengl/GL11", "glEnable", "(I)V", false);
                                mv.visitIntInsn(SIPUSH, GL11.GL_ALPHA_TEST);
                                mv.visitMethodInsn(INVOKESTATIC, "org/lwjgl/opengl/GL11", "glDisable", "(I)V", false);
                            }

                            @Override
                            public void visitInsn(int opcode) {
                                // Only void RETURN is matched, which fits the V descriptor; a path
                                // that leaves by an exception skips the restore.
                                if (opcode == RETURN) {
                                    // Sets fixed end values (blend off, alpha test on, texture on)
                                    // instead of whatever was enabled before the call.
                                    mv.visitIntInsn(SIPUSH, GL11.GL_BLEND);
                                    mv.visitMethodInsn(INVOKESTATIC, "org/lwjgl/opengl/GL11", "glDisable", "(I)V", false);
                                    mv.visitIntInsn(SIPUSH, GL11.GL_ALPHA_TEST);
                                    mv.visitMethodInsn(INVOKESTATIC, "org/lwjgl/opengl/GL11", "glEnable", "(I)V", false);
                                    mv.visitIntInsn(SIPUSH, GL11.GL_TEXTURE_2D);
                                    mv.visitMethodInsn(INVOKESTATIC, "org/lwjgl/opengl/GL11", "glEnable", "(I)V", false);
                                }
                                super.visitInsn(opcode);
                            }
                        };
                    }
                    return mv;
                }
            }, 0);
            System.out.println("[DraconicMinus-FusionPatch] Fusion Crafting GUI render state fixed.");
            return writer.toByteArray();
        } catch (Throwable throwable) {
            System.err.println("[DraconicMinus-FusionPatch] GUI state transform failed.");
            throwable.printStackTrace();
            return basicClass;
        }
    }
}
