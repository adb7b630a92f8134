/*
 * Rewrites draconicplus client classes at load time with ASM so that the fusion core and crafting
 * injector draw their OBJ models directly instead of through GL display lists. In ClientProxy, the
 * registerRendering()V method is dropped while visiting, and a new one that only calls
 * AngelicaCompat.registerRendering is appended at visitEnd. In the four renderer classes, each
 * GL11.glCallList(int) call is replaced by a call to AngelicaCompat.renderCore or renderInjector.
 * Classes not listed pass through unchanged, and a transform that throws returns the original
 * bytes.
 */
package com.tornelix.fusionpatch;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class DirectModelTransformer implements IClassTransformer, Opcodes
{
    private static final String CLIENT_PROXY = "ru/nanolive/draconicplus/proxy/ClientProxy";
    private static final String CORE_TESR = "ru/nanolive/draconicplus/common/fusioncrafting/client/render/tile/RenderTileFusionCraftingCore";
    private static final String CORE_ITEM = "ru/nanolive/draconicplus/common/fusioncrafting/client/render/tile/RenderItemFusionCraftingCore";
    private static final String INJECTOR_TESR = "ru/nanolive/draconicplus/common/fusioncrafting/client/render/tile/RenderTileCraftingInjector";
    private static final String INJECTOR_ITEM = "ru/nanolive/draconicplus/common/fusioncrafting/client/render/tile/RenderItemCraftingInjector";

    @Override
    public byte[] transform(String name, String transformedName, byte[] classBytes)
    {
        if (classBytes == null)
        {
            return null;
        }

        // The transformed name is used when present; the raw name is used only when it is null.
        String className = (transformedName == null ? name : transformedName).replace('.', '/');
        boolean fClientProxy = CLIENT_PROXY.equals(className);
        boolean fCore = CORE_TESR.equals(className) || CORE_ITEM.equals(className);
        boolean fInjector = INJECTOR_TESR.equals(className) || INJECTOR_ITEM.equals(className);
        if (!fClientProxy && !fCore && !fInjector)
        {
            return classBytes;
        }

        try
        {
            ClassReader reader = new ClassReader(classBytes);
            // Passing the reader lets ASM copy unchanged methods straight across. COMPUTE_MAXS
            // recomputes stack and local sizes, so the numbers given to visitMaxs below are not
            // the ones written.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM5, writer)
            {
                // Set while methods are visited and read in visitEnd, which ASM calls after all
                // methods. The replacement is therefore added only when the original method
                // existed.
                private boolean replacedRegister;

                @Override
                public MethodVisitor visitMethod(int access, String methodName, String descriptor, String signature, String[] exceptions)
                {
                    if (fClientProxy && "registerRendering".equals(methodName) && "()V".equals(descriptor))
                    {
                        replacedRegister = true;
                        // Returning null leaves the method out of the output, so the class does
                        // not end up with two registerRendering()V methods.
                        return null;
                    }

                    MethodVisitor visitor = super.visitMethod(access, methodName, descriptor, signature, exceptions);
                    // Other ClientProxy methods, and every method of a class matched by neither
                    // renderer flag, go through with no rewriting.
                    if (!fCore && !fInjector || visitor == null)
                    {
                        return visitor;
                    }

                    return new MethodVisitor(Opcodes.ASM5, visitor)
                    {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String methodName, String methodDesc, boolean itf)
                        {
                            // Replace display-list calls with direct model rendering
                            if (opcode == INVOKESTATIC && "org/lwjgl/opengl/GL11".equals(owner)
                                && "glCallList".equals(methodName) && "(I)V".equals(methodDesc))
                            {
                                // The int argument is already on the operand stack. Popping it and
                                // then calling a no-argument void method leaves the stack as
                                // glCallList would, so the following bytecode is unaffected.
                                super.visitInsn(POP);
                                super.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/AngelicaCompat",
                                    fCore ? "renderCore" : "renderInjector", "()V", false);
                                return;
                            }

                            super.visitMethodInsn(opcode, owner, methodName, methodDesc, itf);
                        }
                    };
                }

                @Override
                public void visitEnd()
                {
                    if (fClientProxy && replacedRegister)
                    {
                        // The new method is public and non-static. Its body is the static call
                        // plus a return, and one local slot covers this.
                        MethodVisitor visitor = super.visitMethod(ACC_PUBLIC, "registerRendering", "()V", null, null);
                        visitor.visitCode();
                        visitor.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/AngelicaCompat",
                            "registerRendering", "()V", false);
                        visitor.visitInsn(RETURN);
                        visitor.visitMaxs(0, 1);
                        visitor.visitEnd();
                    }
                    // Called last so that the added method is emitted before the class is closed.
                    super.visitEnd();
                }
            }, 0);
            System.out.println("[DraconicMinus-FusionPatch] Angelica display-list compatibility transformed: " + className);
            return writer.toByteArray();
        }
        catch (Throwable error)
        {
            System.err.println("[DraconicMinus-FusionPatch] Angelica compatibility transform failed for " + className);
            error.printStackTrace();
            return classBytes;
        }
    }
}
