/*
 * Splices a colour reset into RenderUtils.doRender by editing raw class bytes: glColor4f(1, 1, 1,
 * 1) and glDisable(GL_BLEND) are inserted before the last void-return byte of its code. The nested
 * ClassFile parses only the constant pool. patch uses it to find existing GL11 methodrefs and the
 * method's names, then copies the class around the insertion point while raising code_length and
 * the Code attribute length. No pool entries are added, so the class must already reference both
 * GL methods.
 */
package com.tornelix.fusionpatch;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.launchwrapper.IClassTransformer;

import org.lwjgl.opengl.GL11;
import org.objectweb.asm.Opcodes;

/** 在 RenderUtils.doRender 最后一个 return 前重置颜色并关闭混合。 */
public class RenderUtilsTransformer implements IClassTransformer {
    private static final String TARGET =
            "ru/nanolive/draconicplus/common/fusioncrafting/client/render/tile/RenderUtils";
    private static final String DESC =
            "(Lnet/minecraft/entity/item/EntityItem;DDDFFB)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String internal = name == null ? "" : name.replace('.', '/');
        String transformed = transformedName == null ? "" : transformedName.replace('.', '/');
        if (!TARGET.equals(internal) && !TARGET.equals(transformed)) return basicClass;

        try {
            byte[] patched = patch(basicClass);
            // This is a reference comparison: patch returns the same array object whenever it
            // changes nothing, which is reported as a warning.
            if (patched != basicClass) {
                System.out.println("[DraconicMinus-FusionPatch] RenderUtils.doRender color state "
                        + "reset added.");
            } else {
                System.out.println("[DraconicMinus-FusionPatch] WARNING: RenderUtils.doRender not "
                        + "patched.");
            }
            return patched;
        } catch (Throwable t) {
            System.err.println("[DraconicMinus-FusionPatch] ERROR patching RenderUtils");
            t.printStackTrace();
            return basicClass;
        }
    }

    private static byte[] patch(byte[] b) throws Exception {
        ClassFile cf = new ClassFile(b);
        int glColor4f = cf.findMethodRef("org/lwjgl/opengl/GL11", "glColor4f", "(FFFF)V");
        int glDisable = cf.findMethodRef("org/lwjgl/opengl/GL11", "glDisable", "(I)V");
        // Only methodrefs already in the pool can be used; if either is absent the class is
        // returned unchanged.
        if (glColor4f < 0 || glDisable < 0) return b;

        // headerEnd is the offset just past the constant pool; adding 6 skips access_flags,
        // this_class and super_class.
        int pos = skipInterfacesAndFields(b, cf.headerEnd + 6, cf);
        int mc = u2(b, pos);
        pos += 2;
        for (int i = 0; i < mc; i++) {
            int methodStart = pos;
            pos += 6;
            int ac = u2(b, pos);
            pos += 2;
            // A method_info holds its name index at offset 2 and its descriptor index at offset 4
            // from its start.
            String name = cf.utf8(u2(b, methodStart + 2));
            String desc = cf.utf8(u2(b, methodStart + 4));
            for (int j = 0; j < ac; j++) {
                int attrStart = pos;
                int attrNameIdx = u2(b, pos);
                int attrLen = (int) u4(b, pos + 2);
                pos += 6;
                if ("Code".equals(cf.utf8(attrNameIdx)) && "doRender".equals(name)
                        && DESC.equals(desc)) {
                    int codeAttr = pos;
                    int codeLenPos = codeAttr + 4;
                    int codeLen = (int) u4(b, codeLenPos);
                    int codeStart = codeLenPos + 4;
                    int codeEnd = codeStart + codeLen;
                    // Found by scanning bytes backwards for a void return, not by decoding
                    // instructions.
                    int lastReturn = findLastReturn(b, codeStart, codeEnd);
                    // If the code has no void-return byte, the class is returned untouched.
                    if (lastReturn < 0) return b;

                    byte[] reset = makeReset(glColor4f, glDisable);
                    // The reset is 13 bytes, so for example a 200-byte code array becomes 213
                    // bytes, and the attribute length grows by the same 13.
                    int newCodeLen = codeLen + reset.length;
                    int newAttrLen = attrLen + reset.length;
                    ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + reset.length);
                    // The copy runs up to and including attribute_name_index, stopping where the
                    // old attribute_length begins.
                    out.write(b, 0, attrStart + 2);
                    writeU4(out, newAttrLen);
                    // max_stack and max_locals are copied unchanged.
                    out.write(b, codeAttr, 4);
                    writeU4(out, newCodeLen);
                    out.write(b, codeStart, lastReturn - codeStart);
                    out.write(reset);
                    // The return byte and everything after it in the code array follow the
                    // inserted reset.
                    out.write(b, lastReturn, codeEnd - lastReturn);
                    // The rest of the Code attribute after the code array (exception table and
                    // nested attributes) has length attrLen minus the span from the body start to
                    // codeEnd.
                    out.write(b, codeEnd, attrLen - (codeEnd - codeAttr));
                    // Everything after this Code attribute is copied as is, so only one method is
                    // changed per call.
                    out.write(b, codeAttr + attrLen, b.length - (codeAttr + attrLen));
                    return out.toByteArray();
                }
                pos += attrLen;
            }
        }
        return b;
    }

    private static byte[] makeReset(int glColor4f, int glDisable) {
        // Four FCONST_1 (4 bytes), then INVOKESTATIC, SIPUSH and INVOKESTATIC, each with a 2-byte
        // operand (9 bytes), for 13 bytes in all.
        ByteArrayOutputStream out = new ByteArrayOutputStream(16);
        out.write(Opcodes.FCONST_1);
        out.write(Opcodes.FCONST_1);
        out.write(Opcodes.FCONST_1);
        out.write(Opcodes.FCONST_1);
        out.write(Opcodes.INVOKESTATIC);
        writeU2(out, glColor4f);
        out.write(Opcodes.SIPUSH);
        writeU2(out, GL11.GL_BLEND);
        out.write(Opcodes.INVOKESTATIC);
        writeU2(out, glDisable);
        return out.toByteArray();
    }

    private static int findLastReturn(byte[] b, int start, int end) {
        // The scan runs from the end, so the first match is the highest offset holding the RETURN
        // opcode value.
        for (int p = end - 1; p >= start; p--) {
            if ((b[p] & 0xFF) == Opcodes.RETURN) return p;
        }
        return -1;
    }

    private static int skipInterfacesAndFields(byte[] b, int offset, ClassFile cf) {
        int pos = offset;
        int ic = u2(b, pos);
        pos += 2 + ic * 2;
        int fc = u2(b, pos);
        pos += 2;
        for (int i = 0; i < fc; i++) pos = skipMember(b, pos);
        return pos;
    }

    private static int skipMember(byte[] b, int offset) {
        // Skips the 6 fixed bytes and then each attribute's 6-byte header plus its length.
        offset += 6;
        int ac = u2(b, offset);
        offset += 2;
        for (int i = 0; i < ac; i++) {
            int len = (int) u4(b, offset + 2);
            offset += 6 + len;
        }
        return offset;
    }

    private static int u2(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static long u4(byte[] b, int off) {
        return ((long) (b[off] & 0xFF) << 24)
                | ((long) (b[off + 1] & 0xFF) << 16)
                | ((long) (b[off + 2] & 0xFF) << 8)
                | (b[off + 3] & 0xFF);
    }

    /**
     * Writes big-endian, matching how u2 and u4 read the class file.
     */
    private static void writeU2(ByteArrayOutputStream out, int v) {
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static void writeU4(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    /**
     * Holds a parsed constant pool. Utf8 entries are stored as String, and Class, String and
     * MethodType entries as an Integer index. Field, method and interface-method refs and
     * NameAndType entries are stored as int pairs; other entries are left null. headerEnd records
     * the byte offset right after the pool.
     */
    private static class ClassFile {
        byte[] b;
        int headerEnd;
        Object[] cp;

        ClassFile(byte[] b) {
            this.b = b;
            // Offset 8 skips the 4-byte magic and the 2-byte minor and major versions.
            int pos = 8;
            int cpCount = u2(b, pos);
            pos += 2;
            cp = new Object[cpCount];
            // Pool indices start at 1, and cpCount is one more than the number of usable slots.
            for (int i = 1; i < cpCount; i++) {
                int tag = b[pos++] & 0xFF;
                switch (tag) {
                    case 1: {
                        int len = u2(b, pos);
                        pos += 2;
                        cp[i] = new String(b, pos, len, StandardCharsets.UTF_8);
                        pos += len;
                        break;
                    }
                    case 7:
                    case 8:
                    case 16:
                        cp[i] = u2(b, pos);
                        pos += 2;
                        break;
                    case 3:
                    case 4:
                        pos += 4;
                        break;
                    case 5:
                    case 6:
                        pos += 8;
                        // Long and double entries take two slots, so the following index is
                        // skipped and stays null.
                        i++;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        // The three ref kinds are stored alike (class index, NameAndType index),
                        // so findMethodRef does not tell them apart.
                        cp[i] = new int[] { u2(b, pos), u2(b, pos + 2) };
                        pos += 4;
                        break;
                    case 12:
                        cp[i] = new int[] { u2(b, pos), u2(b, pos + 2) };
                        pos += 4;
                        break;
                    case 15:
                        pos += 3;
                        break;
                    case 18:
                        pos += 4;
                        break;
                    // Any other tag throws; transform catches the exception and returns the
                    // original bytes.
                    default:
                        throw new IllegalArgumentException("bad cp tag " + tag);
                }
            }
            headerEnd = pos;
        }

        /**
         * Returns null for index 0, an index out of range, or an entry that is not a Utf8 string.
         */
        String utf8(int index) {
            return index > 0 && index < cp.length && cp[index] instanceof String
                    ? (String) cp[index] : null;
        }

        /**
         * A linear scan returns the first index whose owner, name and descriptor all match, or -1
         * if none does.
         */
        int findMethodRef(String owner, String name, String desc) {
            for (int i = 1; i < cp.length; i++) {
                if (!(cp[i] instanceof int[])) continue;
                int[] ref = (int[]) cp[i];
                if (ref.length != 2) continue;
                int nt = ref[1];
                // NameAndType entries are int pairs too, but their second element points at a Utf8
                // string, so this check skips them.
                if (nt <= 0 || nt >= cp.length || !(cp[nt] instanceof int[])) continue;
                int[] ntPair = (int[]) cp[nt];
                if (ntPair.length != 2) continue;
                String refOwner = className(ref[0]);
                String refName = utf8(ntPair[0]);
                String refDesc = utf8(ntPair[1]);
                if (owner.equals(refOwner) && name.equals(refName) && desc.equals(refDesc)) return i;
            }
            return -1;
        }

        /**
         * Resolves a Class entry's stored index to its Utf8 name, returning null for anything that
         * is not stored as an Integer.
         */
        String className(int index) {
            if (index <= 0 || index >= cp.length || !(cp[index] instanceof Integer)) return null;
            return utf8((Integer) cp[index]);
        }
    }
}
