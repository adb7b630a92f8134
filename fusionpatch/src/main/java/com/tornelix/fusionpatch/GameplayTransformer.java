/*
 * Rewrites the bytecode of a few target classes as they load, choosing a patch by comparing the
 * slash-separated internal class name with the constants below. Each patch reads the bytes with
 * ASM and runs them through a ClassVisitor that adds, wraps or replaces members. The result is
 * written back with COMPUTE_MAXS so stack and local sizes cover the injected instructions. The
 * tile patch adds a public boolean field and copies it into and out of an NBT compound; the two
 * block patches send activation and removal into GameplayHooks; the GUI patch calls
 * GameplayHooks.renderOverlay before each return; the NEI patch swaps one string constant. Any
 * throwable during a patch leaves the original bytes in use.
 */
package com.tornelix.fusionpatch;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class GameplayTransformer implements IClassTransformer, Opcodes {
    static final String TILE_INJECTOR = "ru/nanolive/draconicplus/common/fusioncrafting/tiles/TileCraftingInjector";
    static final String BLOCK_INJECTOR = "ru/nanolive/draconicplus/common/fusioncrafting/blocks/CraftingInjector";
    static final String BLOCK_CORE = "ru/nanolive/draconicplus/common/fusioncrafting/blocks/FusionCraftingCore";
    /**
     * Both names lead to the same gui patch, so the base class and the Forge class are each
     * rewritten when either one loads.
     */
    static final String GUI_INGAME = "net/minecraft/client/gui/GuiIngame", GUI_INGAME_FORGE = "net/minecraftforge/client/GuiIngameForge";
    static final String NEI = "ru/nanolive/draconicplus/common/fusioncrafting/nei/FusionCraftingNEI";

    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Null bytes are passed straight back as null, before any name is compared.
        if (basicClass == null) return null;
        // The transformed name is preferred when present, and dots become slashes so that "a.b.C"
        // compares equal to the "a/b/C" form used in the constants.
        String n = (transformedName == null ? name : transformedName).replace('.', '/');
        try {
            if (n.equals(TILE_INJECTOR)) return tile(basicClass);
            if (n.equals(BLOCK_INJECTOR)) return injector(basicClass);
            if (n.equals(BLOCK_CORE)) return core(basicClass);
            if (n.equals(GUI_INGAME) || n.equals(GUI_INGAME_FORGE)) return gui(basicClass);
            if (n.equals(NEI)) return nei(basicClass);
        } catch (Throwable t) {
            System.err.println("[DraconicMinus-FusionPatch] Gameplay patch error: " + n);
            t.printStackTrace();
        }
        // Also reached by every class that matches none of the constants.
        return basicClass;
    }

    byte[] tile(byte[] b) {
        final ClassReader r = new ClassReader(b);
        // Passing the reader lets unchanged methods be copied as they are; the injected sequences
        // add no branches and leave the stack balanced, so the frames read with flag 0 still fit.
        final ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
        r.accept(new ClassVisitor(Opcodes.ASM5, w) {
            // Records whether the field is already declared, so visitEnd does not add a duplicate
            // declaration.
            boolean hasField;

            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                if (name.equals("fusionPatchSingleItem")) hasField = true;
                return super.visitField(access, name, desc, signature, value);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                MethodVisitor m = super.visitMethod(access, name, desc, signature, ex);
                // Matches on the exact name and the descriptor taking one NBTTagCompound and
                // returning void; overloads with other descriptors are left alone.
                if (name.equals("func_145839_a") && desc.equals("(Lnet/minecraft/nbt/NBTTagCompound;)V")) {
                    return new MethodVisitor(Opcodes.ASM5, m) {
                        public void visitInsn(int op) {
                            // Every RETURN in the method gets the injected code, so each normal
                            // exit path runs it; an exit by a thrown exception does not.
                            if (op == RETURN) {
                                // Pushes this, the compound (local 1) and the key, calls
                                // func_74767_n(String) returning a boolean, then PUTFIELD stores
                                // that boolean into this.fusionPatchSingleItem.
                                mv.visitVarInsn(ALOAD, 0);
                                mv.visitVarInsn(ALOAD, 1);
                                mv.visitLdcInsn("DM_SingleItem");
                                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound", "func_74767_n", "(Ljava/lang/String;)Z", false);
                                // The field is referenced on TILE_INJECTOR; it exists at run time
                                // because visitEnd adds it whenever the class lacks it.
                                mv.visitFieldInsn(PUTFIELD, TILE_INJECTOR, "fusionPatchSingleItem", "Z");
                            }
                            super.visitInsn(op);
                        }
                    };
                }
                if (name.equals("func_145841_b") && desc.equals("(Lnet/minecraft/nbt/NBTTagCompound;)V")) {
                    return new MethodVisitor(Opcodes.ASM5, m) {
                        public void visitInsn(int op) {
                            if (op == RETURN) {
                                // Pushes the compound, the key and this.fusionPatchSingleItem,
                                // which is the argument order of func_74757_a(String, boolean) on
                                // the compound.
                                mv.visitVarInsn(ALOAD, 1);
                                mv.visitLdcInsn("DM_SingleItem");
                                mv.visitVarInsn(ALOAD, 0);
                                mv.visitFieldInsn(GETFIELD, TILE_INJECTOR, "fusionPatchSingleItem", "Z");
                                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound", "func_74757_a", "(Ljava/lang/String;Z)V", false);
                            }
                            super.visitInsn(op);
                        }
                    };
                }
                return m;
            }

            @Override
            public void visitEnd() {
                // Added after every existing member has been visited, so hasField already reflects
                // the whole class; the returned FieldVisitor must be ended for the field to be
                // written.
                if (!hasField) super.visitField(ACC_PUBLIC, "fusionPatchSingleItem", "Z", null, null).visitEnd();
                super.visitEnd();
            }
        }, 0);
        System.out.println("[DraconicMinus-FusionPatch] TileCraftingInjector patched.");
        return w.toByteArray();
    }

    byte[] injector(byte[] b) {
        final ClassReader r = new ClassReader(b);
        final ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
        r.accept(new ClassVisitor(Opcodes.ASM5, w) {
            // Set only when the class already declares the removal method, which then stays as it
            // is and gets no dropInventory call.
            boolean hasBreak;

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                if (name.equals("func_149749_a") && desc.equals("(Lnet/minecraft/world/World;IIILnet/minecraft/block/Block;I)V"))
                    hasBreak = true;
                if (name.equals("func_149727_a") && desc.equals("(Lnet/minecraft/world/World;IIILnet/minecraft/entity/player/EntityPlayer;IFFF)Z")) {
                    // Replace the whole activation body with a call into GameplayHooks; the original body is dropped.
                    MethodVisitor m = super.visitMethod(access, name, desc, signature, ex);
                    // Locals 1 to 5 are the World, the three ints and the player; local 0 is this,
                    // and the int and three floats in locals 6 to 9 are not passed on.
                    m.visitCode();
                    m.visitVarInsn(ALOAD, 1);
                    m.visitVarInsn(ILOAD, 2);
                    m.visitVarInsn(ILOAD, 3);
                    m.visitVarInsn(ILOAD, 4);
                    m.visitVarInsn(ALOAD, 5);
                    // The boolean from activateInjector becomes the method's return value through
                    // IRETURN.
                    m.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/GameplayHooks", "activateInjector", "(Lnet/minecraft/world/World;IIILnet/minecraft/entity/player/EntityPlayer;)Z", false);
                    m.visitInsn(IRETURN);
                    // The zeros are placeholders; COMPUTE_MAXS recomputes both sizes when the
                    // class is written.
                    m.visitMaxs(0, 0);
                    m.visitEnd();
                    // Returning null after writing the new body makes ClassReader skip the
                    // method's existing instructions, so only the emitted call remains.
                    return null;
                }
                return super.visitMethod(access, name, desc, signature, ex);
            }

            @Override
            public void visitEnd() {
                // The method is written straight to w after all existing methods, which is why the
                // hasBreak check must be complete before this point.
                if (!hasBreak) addBreak(w, "ru/nanolive/draconicplus/common/blocks/BlockDP");
                super.visitEnd();
            }
        }, 0);
        System.out.println("[DraconicMinus-FusionPatch] CraftingInjector patched.");
        return w.toByteArray();
    }

    /**
     * Same removal bridge as injector, but the activation method is left untouched.
     */
    byte[] core(byte[] b) {
        final ClassReader r = new ClassReader(b);
        final ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
        r.accept(new ClassVisitor(Opcodes.ASM5, w) {
            boolean hasBreak;

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                if (name.equals("func_149749_a") && desc.equals("(Lnet/minecraft/world/World;IIILnet/minecraft/block/Block;I)V"))
                    hasBreak = true;
                return super.visitMethod(access, name, desc, signature, ex);
            }

            @Override
            public void visitEnd() {
                if (!hasBreak) addBreak(w, "ru/nanolive/draconicplus/common/blocks/BlockDP");
                super.visitEnd();
            }
        }, 0);
        System.out.println("[DraconicMinus-FusionPatch] FusionCraftingCore patched.");
        return w.toByteArray();
    }

    /**
     * Emits a public method that first calls GameplayHooks.dropInventory(world, x, y, z) and then
     * calls the parent's method of the same name and descriptor with all six arguments, so the
     * parent's removal logic still runs after the drop. Locals are this (0), World (1), three ints
     * (2 to 4), Block (5) and int (6). Because the call uses INVOKESPECIAL, parent must be a
     * superclass of the class being written for it to verify.
     */
    static void addBreak(ClassWriter w, String parent) {
        MethodVisitor m = w.visitMethod(ACC_PUBLIC, "func_149749_a", "(Lnet/minecraft/world/World;IIILnet/minecraft/block/Block;I)V", null, null);
        m.visitCode();
        m.visitVarInsn(ALOAD, 1);
        m.visitVarInsn(ILOAD, 2);
        m.visitVarInsn(ILOAD, 3);
        m.visitVarInsn(ILOAD, 4);
        m.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/GameplayHooks", "dropInventory", "(Lnet/minecraft/world/World;III)V", false);
        m.visitVarInsn(ALOAD, 0);
        m.visitVarInsn(ALOAD, 1);
        m.visitVarInsn(ILOAD, 2);
        m.visitVarInsn(ILOAD, 3);
        m.visitVarInsn(ILOAD, 4);
        m.visitVarInsn(ALOAD, 5);
        m.visitVarInsn(ILOAD, 6);
        m.visitMethodInsn(INVOKESPECIAL, parent, "func_149749_a", "(Lnet/minecraft/world/World;IIILnet/minecraft/block/Block;I)V", false);
        m.visitInsn(RETURN);
        m.visitMaxs(0, 0);
        m.visitEnd();
    }

    byte[] gui(byte[] b) {
        final ClassReader r = new ClassReader(b);
        final ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
        r.accept(new ClassVisitor(Opcodes.ASM5, w) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                MethodVisitor m = super.visitMethod(access, name, desc, signature, ex);
                // Either name is accepted as long as the descriptor is float, boolean, int, int
                // returning void.
                if ((name.equals("func_73830_a") || name.equals("renderGameOverlay")) && desc.equals("(FZII)V")) {
                    return new MethodVisitor(Opcodes.ASM5, m) {
                        public void visitInsn(int op) {
                            // Runs before each void RETURN, after the method's own drawing for
                            // that path.
                            if (op == RETURN) mv.visitMethodInsn(INVOKESTATIC, "com/tornelix/fusionpatch/GameplayHooks", "renderOverlay", "()V", false);
                            super.visitInsn(op);
                        }
                    };
                }
                return m;
            }
        }, 0);
        System.out.println("[DraconicMinus-FusionPatch] GuiIngame patched.");
        return w.toByteArray();
    }
    /**
     * Wraps every method in the class, not just one, and replaces each LDC of exactly
     * "info.energyCost.txt" with the literal "Energy Cost"; all other constants, including other
     * strings, pass through unchanged.
     */
    byte[] nei(byte[] b) {
        final ClassReader r = new ClassReader(b);
        final ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
        r.accept(new ClassVisitor(Opcodes.ASM5, w) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                MethodVisitor m = super.visitMethod(access, name, desc, signature, ex);
                return new MethodVisitor(Opcodes.ASM5, m) {
                    public void visitLdcInsn(Object cst) {
                        if (cst instanceof String && cst.equals("info.energyCost.txt")) super.visitLdcInsn("Energy Cost");
                        else super.visitLdcInsn(cst);
                    }
                };
            }
        }, 0);
        System.out.println("[DraconicMinus-FusionPatch] FusionCraftingNEI Energy Cost patched.");
        return w.toByteArray();
    }
}
