/*
 * Rewrites one GUI class with ASM as it is loaded. Before each RETURN in the draw method
 * func_73863_a(IIF)V, it inserts a static call that passes this and the two int arguments to
 * RecipeButtonHelper.drawRecipesHover. If the class declares no func_73864_a(III)V, it appends one
 * that sends the clicks to RecipeButtonHelper.handleRecipesClick and then to GuiContainer. The
 * click check works because ASM visits every method before visitEnd, so the flag is final by then.
 * If anything fails, the original bytes are returned.
 */
package com.tornelix.fusionpatch;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** 融合合成界面的 NEI 配方按钮 hover / click 转发。 */
public final class RecipeButtonTransformer implements IClassTransformer, Opcodes {
    private static final String TARGET = "ru/nanolive/draconicplus/common/fusioncrafting/client/gui/GuiFusionCraftingCore";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // The dotted class name is preferred over the raw name and is turned into internal slash
        // form so it can be compared with TARGET.
        String className = (transformedName == null ? name : transformedName).replace('.', '/');
        if (!TARGET.equals(className)) return basicClass;
        try {
            ClassReader reader = new ClassReader(basicClass);
            // Passing the reader lets the writer copy the existing constant pool. COMPUTE_MAXS
            // recomputes max stack and locals, which the inserted pushes and the generated method
            // depend on.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            ClassVisitor patcher = new ClassVisitor(Opcodes.ASM4, writer) {
                private boolean hasMouseClicked = false;

                @Override
                public MethodVisitor visitMethod(int access, String mName, String desc, String signature,
                        String[] exceptions) {
                    MethodVisitor mv = super.visitMethod(access, mName, desc, signature, exceptions);
                    // Click forwarding is only generated in visitEnd when no method with this name
                    // and descriptor has been seen here.
                    if ("func_73864_a".equals(mName) && "(III)V".equals(desc)) hasMouseClicked = true;
                    if ("func_73863_a".equals(mName) && "(IIF)V".equals(desc)) {
                        return new MethodVisitor(Opcodes.ASM4, mv) {
                            @Override
                            public void visitInsn(int opcode) {
                                // Each RETURN is matched, not just the last, so every exit path of
                                // the draw method makes the hover call first.
                                if (opcode == RETURN) {
                                    mv.visitVarInsn(ALOAD, 0);
                                    mv.visitVarInsn(ILOAD, 1);
                                    mv.visitVarInsn(ILOAD, 2);
                                    mv.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/RecipeButtonHelper",
                                            "drawRecipesHover", "(Ljava/lang/Object;II)V", false);
                                }
                                super.visitInsn(opcode);
                            }
                        };
                    }
                    return mv;
                }

                @Override
                public void visitEnd() {
                    if (!hasMouseClicked) {
                        // The generated method passes all three ints to handleRecipesClick, then
                        // calls GuiContainer's own func_73864_a through INVOKESPECIAL with the
                        // same arguments, so the superclass handling still runs.
                        MethodVisitor mv = super.visitMethod(ACC_PROTECTED, "func_73864_a", "(III)V", null, null);
                        mv.visitCode();
                        mv.visitVarInsn(ALOAD, 0);
                        mv.visitVarInsn(ILOAD, 1);
                        mv.visitVarInsn(ILOAD, 2);
                        mv.visitVarInsn(ILOAD, 3);
                        mv.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/RecipeButtonHelper",
                                "handleRecipesClick", "(Ljava/lang/Object;III)V", false);
                        mv.visitVarInsn(ALOAD, 0);
                        mv.visitVarInsn(ILOAD, 1);
                        mv.visitVarInsn(ILOAD, 2);
                        mv.visitVarInsn(ILOAD, 3);
                        mv.visitMethodInsn(INVOKESPECIAL, "net/minecraft/client/gui/inventory/GuiContainer",
                                "func_73864_a", "(III)V", false);
                        mv.visitInsn(RETURN);
                        // These zeros are placeholders that COMPUTE_MAXS replaces; the deepest
                        // stack here is four slots.
                        mv.visitMaxs(0, 0);
                        mv.visitEnd();
                    }
                    super.visitEnd();
                }
            };
            reader.accept(patcher, 0);
            System.out.println("[DraconicMinus-FusionPatch] Fusion Crafting NEI recipe hot-zone added.");
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[DraconicMinus-FusionPatch] Recipe button transform failed.");
            t.printStackTrace();
            return basicClass;
        }
    }
}
