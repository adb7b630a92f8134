/*
 * Redirects calls to ForgeHooksClient.renderEntityItem inside RenderUtils.doRender to
 * RenderStateGuard by editing the raw class bytes. CP finds the hook's methodref index, adds a
 * methodref with the guard's owner and the same name and descriptor, and yields bytes with the
 * enlarged constant pool. patchDoRender then walks those bytes to the methods and overwrites
 * matching INVOKESTATIC operands in place. If no call site is changed, the original bytes are
 * returned and the enlarged pool is discarded.
 */
package com.tornelix.fusionpatch;

import com.tornelix.fusionpatch.Transformer.CP;
import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.Opcodes;

/** 融合合成渲染中 ForgeHooksClient.renderEntityItem 调用的外层渲染状态隔离。 */
public class RenderStateGuardTransformer implements IClassTransformer {
    private static final String TARGET =
            "ru/nanolive/draconicplus/common/fusioncrafting/client/render/tile/RenderUtils";

    private static final String OWNER = "net/minecraftforge/client/ForgeHooksClient";
    private static final String NAME = "renderEntityItem";
    private static final String DESC =
            "(Lnet/minecraft/entity/item/EntityItem;"
                    + "Lnet/minecraft/item/ItemStack;FFLjava/util/Random;"
                    + "Lnet/minecraft/client/renderer/texture/TextureManager;"
                    + "Lnet/minecraft/client/renderer/RenderBlocks;I)Z";
    private static final String GUARD_OWNER = "com/tornelix/fusionpatch/RenderStateGuard";
    private static final String DESC_DO_RENDER =
            "(Lnet/minecraft/entity/item/EntityItem;DDDFFB)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) return null;

        // Both the raw and the transformed name are checked; a null name becomes an empty string
        // so it never matches.
        String internal = name == null ? "" : name.replace('.', '/');
        String transformed = transformedName == null ? "" : transformedName.replace('.', '/');
        if (!TARGET.equals(internal) && !TARGET.equals(transformed)) return bytes;

        try {
            CP cp = new CP(bytes);
            // A negative index means no matching methodref exists in the pool, so there is nothing
            // to redirect.
            int forgeRender = cp.findMethodRef(OWNER, NAME, DESC);
            if (forgeRender < 0) {
                System.out.println("[DraconicMinus-FusionPatch] WARNING: "
                        + "ForgeHooksClient.renderEntityItem not found.");
                return bytes;
            }
            // Only the owner differs from the hook's reference, so the redirected call keeps the
            // same arguments and return value on the stack.
            int guardRender = cp.addMethodRef(GUARD_OWNER, NAME, DESC);
            byte[] appended = cp.withAppendedConstantPool();

            // cpEndWithNew is the offset just past the enlarged pool within appended; the array is
            // changed in place.
            int patchCount = patchDoRender(appended, cp.cpEndWithNew, cp, forgeRender, guardRender);
            if (patchCount <= 0) return bytes;

            System.out.println("[DraconicMinus-FusionPatch] ForgeHooksClient.renderEntityItem "
                    + "isolated: " + patchCount + " call(s).");
            return appended;
        } catch (Throwable t) {
            System.err.println("[DraconicMinus-FusionPatch] ERROR patching ForgeHooksClient "
                    + "render state guard");
            t.printStackTrace();
            return bytes;
        }
    }

    private static int patchDoRender(byte[] b, int cpEndWithNew, CP cp, int forgeRef, int guardRef)
            throws Exception {
        // Skips access_flags, this_class and super_class (6 bytes), then the interfaces count and
        // its 2-byte entries; for example, 3 interfaces advance pos by 2 + 6 = 8.
        int pos = cpEndWithNew + 6;
        pos += 2 + u2(b, pos) * 2;
        int fc = u2(b, pos);
        pos += 2;
        for (int i = 0; i < fc; i++) pos = skipMember(b, pos);

        int mc = u2(b, pos);
        pos += 2;
        int patched = 0;
        for (int i = 0; i < mc; i++) {
            pos += 2; // access_flags
            int nameIdx = u2(b, pos);
            pos += 2;
            int descIdx = u2(b, pos);
            pos += 2;
            String mName = cp.utf8(nameIdx);
            String mDesc = cp.utf8(descIdx);
            int ac = u2(b, pos);
            pos += 2;
            for (int j = 0; j < ac; j++) {
                int attrNameIdx = u2(b, pos);
                // attribute_length excludes the 6-byte header, which is why pos is advanced past
                // the header first and then by attrLen.
                int attrLen = (int) u4(b, pos + 2);
                pos += 6;

                if ("Code".equals(cp.utf8(attrNameIdx)) && "doRender".equals(mName)
                        && DESC_DO_RENDER.equals(mDesc)) {
                    // skip max_stack + max_locals
                    int codeLen = (int) u4(b, pos + 4);
                    // The code array starts after max_stack, max_locals and code_length: 2 + 2 + 4
                    // = 8 bytes from the attribute body.
                    int codeStart = pos + 8;
                    int codeEnd = codeStart + codeLen;

                    // Matches raw bytes rather than decoding instructions. Any INVOKESTATIC opcode
                    // followed by the hook's index gets the guard's index written over its
                    // two operand bytes. The length is unchanged, so no offsets, frames or
                    // attribute lengths need updating.
                    for (int q = codeStart; q + 2 < codeEnd; q++) {
                        // The bound q + 2 < codeEnd keeps both operand bytes inside the code
                        // array.
                        if ((b[q] & 0xFF) == Opcodes.INVOKESTATIC && u2(b, q + 1) == forgeRef) {
                            // The index is written big-endian, high byte first.
                            b[q + 1] = (byte) (guardRef >>> 8);
                            b[q + 2] = (byte) guardRef;
                            patched++;
                        }
                    }
                }
                // Every attribute is skipped by its stored length whether or not it was patched,
                // so the walk stays aligned with the next attribute.
                pos += attrLen;
            }
        }
        return patched;
    }

    /**
     * A field_info has 6 fixed bytes (access, name index, descriptor index), then a count and
     * attributes, each of which is a 6-byte header plus its length.
     */
    private static int skipMember(byte[] b, int offset) {
        offset += 6;
        int ac = u2(b, offset);
        offset += 2;
        for (int i = 0; i < ac; i++) {
            int len = (int) u4(b, offset + 2);
            offset += 6 + len;
        }
        return offset;
    }

    /**
     * Reads an unsigned big-endian 16-bit value, masking each byte to drop its sign.
     */
    private static int u2(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    /**
     * The value is built as a long so that a top byte of 0x80 or higher stays non-negative before
     * callers cast it.
     */
    private static long u4(byte[] b, int off) {
        return ((long) (b[off] & 0xFF) << 24)
                | ((long) (b[off + 1] & 0xFF) << 16)
                | ((long) (b[off + 2] & 0xFF) << 8)
                | (b[off + 3] & 0xFF);
    }
}
