/*
 * Adds a HUD bridge to the injector block class when it loads. resolveHudInterface picks one of
 * two interface names by checking which one can be found. The class gets that interface added to
 * its interface list if missing, plus a getDisplayData(World, int, int, int) method returning List
 * if missing, which delegates to HudDataHelper. If neither interface is found, or rewriting
 * throws, the original bytes are returned.
 */
package com.tornelix.fusionpatch;

import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class HudInterfaceTransformer implements IClassTransformer, Opcodes {
    private static final String TARGET = "ru/nanolive/draconicplus/common/fusioncrafting/blocks/CraftingInjector";
    private static final String GTNH_HUD = "com/brandon3055/draconicevolution/common/utils/IHudDisplayBlock";
    /**
     * The two internal names differ only in the "utils" versus "utills" package segment.
     */
    private static final String ORIGINAL_HUD = "com/brandon3055/draconicevolution/common/utills/IHudDisplayBlock";
    private static final String METHOD_DESC = "(Lnet/minecraft/world/World;III)Ljava/util/List;";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String className = transformedName == null ? name : transformedName;
        // A null name or any other class returns the bytes unchanged before any interface lookup
        // is done.
        if (className == null || !TARGET.equals(className.replace('.', '/'))) return basicClass;

        // Resolved once per call before visiting; the anonymous visitor captures this value.
        String hudInterface = resolveHudInterface();
        if (hudInterface == null) {
            System.err.println("[DraconicMinus-FusionPatch] Could not find a compatible DE HUD interface; skipping HUD bridge.");
            return basicClass;
        }

        try {
            ClassReader reader = new ClassReader(basicClass);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new ClassVisitor(Opcodes.ASM5, writer) {
                private boolean hasInterface;
                private boolean hasMethod;

                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    if (interfaces != null) {
                        for (String current : interfaces) {
                            if (hudInterface.equals(current)) {
                                hasInterface = true;
                                break;
                            }
                        }
                    }
                    if (!hasInterface) {
                        // Arrays.copyOf pads the new last slot with null, which the next line
                        // fills; for example ["a/B"] becomes ["a/B", hudInterface].
                        String[] patched = interfaces == null ? new String[]{ hudInterface } : Arrays.copyOf(interfaces, interfaces.length + 1);
                        patched[patched.length - 1] = hudInterface;
                        interfaces = patched;
                    }
                    super.visit(version, access, name, signature, superName, interfaces);
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    // Only an exact name and descriptor match counts, and such a method is kept as
                    // it is rather than replaced.
                    if ("getDisplayData".equals(name) && METHOD_DESC.equals(desc)) hasMethod = true;
                    return super.visitMethod(access, name, desc, signature, exceptions);
                }

                @Override
                public void visitEnd() {
                    if (!hasMethod) addHudMethod(writer);
                    super.visitEnd();
                }
            }, 0);
            // The label only reports which of the two names was chosen.
            System.out.println("[DraconicMinus-FusionPatch] DE HUD detected: " + (hudInterface.equals(GTNH_HUD) ? "GTNH" : "original") + "; CraftingInjector HUD bridge applied.");
            return writer.toByteArray();
        } catch (Throwable throwable) {
            System.err.println("[DraconicMinus-FusionPatch] DE HUD interface patch failed.");
            throwable.printStackTrace();
            return basicClass;
        }
    }

    private static String resolveHudInterface() {
        // The first name is checked first, so it wins when both can be found.
        if (hasClass(GTNH_HUD)) return GTNH_HUD;
        if (hasClass(ORIGINAL_HUD)) return ORIGINAL_HUD;
        return null;
    }

    /**
     * Tries three lookups in turn: the launch class loader's getClassBytes with the dotted name,
     * then this class's own loader, then the thread context loader, each as a ".class" resource.
     */
    private static boolean hasClass(String className) {
        try {
            // Errors from the launch loader are ignored so the resource lookups still run.
            if (Launch.classLoader != null && Launch.classLoader.getClassBytes(className.replace('/', '.')) != null) return true;
        } catch (Throwable ignored) { }
        String resource = className + ".class";
        ClassLoader fusionLoader = HudInterfaceTransformer.class.getClassLoader();
        if (hasResource(fusionLoader, resource)) return true;
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        // The context loader is only asked when it differs from this class's loader, which has
        // already been checked.
        return contextLoader != fusionLoader && hasResource(contextLoader, resource);
    }

    private static boolean hasResource(ClassLoader classLoader, String resource) {
        if (classLoader == null) return false;
        // try-with-resources closes the stream when one is found; any throwable counts as not
        // found.
        try (InputStream input = classLoader.getResourceAsStream(resource)) {
            return input != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Emits a public method that loads the World and three ints (locals 1 to 4), calls
     * HudDataHelper.getDisplayData and returns its List. The World is passed where the helper
     * declares Object, which the verifier accepts for any reference.
     */
    private static void addHudMethod(ClassWriter writer) {
        MethodVisitor m = writer.visitMethod(ACC_PUBLIC, "getDisplayData", METHOD_DESC, null, null);
        m.visitCode();
        m.visitVarInsn(ALOAD, 1);
        m.visitVarInsn(ILOAD, 2);
        m.visitVarInsn(ILOAD, 3);
        m.visitVarInsn(ILOAD, 4);
        m.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/HudDataHelper", "getDisplayData", "(Ljava/lang/Object;III)Ljava/util/List;", false);
        m.visitInsn(ARETURN);
        // Four values are on the stack at the call, and five locals are this plus the four
        // arguments; COMPUTE_MAXS recomputes these anyway.
        m.visitMaxs(4, 5);
        m.visitEnd();
    }
}
