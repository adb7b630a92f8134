/*
 * Rewrites the bytecode of the class named by TARGET so that calls to the item-stack equality
 * method and to the ore-dictionary comparison helper go to a static matcher instead. transform
 * filters by class name and hands the bytes to patch. patch builds a constant-pool model (CP),
 * adds a reference to the matcher and looks up the two original references. It then re-serialises
 * the class with the larger pool, and patchMethods walks each method's Code attribute so that
 * patchCode can swap the invoke instructions in place. New pool entries are only appended, so
 * existing indices keep their meaning.
 */
package com.tornelix.fusionpatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.Opcodes;

public class Transformer implements IClassTransformer {
    private static final String TARGET = "ru/nanolive/draconicplus/common/fusioncrafting/SimpleFusionRecipe";
    private static final String MATCHER_OWNER = "ru/nanolive/draconicplus/common/fusioncrafting/minetweaker/FusionCrafting";
    private static final String MATCHER_NAME = "matchesForRemoval";
    /**
     * The first parameter is Object so one method can replace both the instance call, whose
     * receiver sits on the stack, and the static helper.
     */
    private static final String MATCHER_DESC = "(Ljava/lang/Object;Lnet/minecraft/item/ItemStack;)Z";

    private static final String ITEM_OWNER = "net/minecraft/item/ItemStack";
    /**
     * References are matched on exact owner, name and descriptor strings, so this must be the name
     * as it appears in the class file at load time.
     */
    private static final String ITEM_NAME = "func_77969_a";
    private static final String ITEM_DESC = "(Lnet/minecraft/item/ItemStack;)Z";

    private static final String ORE_OWNER = "ru/nanolive/draconicplus/common/fusioncrafting/OreDictHelper";
    private static final String ORE_NAME = "areStacksEqual";
    private static final String ORE_DESC = "(Ljava/lang/Object;Lnet/minecraft/item/ItemStack;)Z";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) return null;
        // Both names are compared in slash form, so either dotted or internal spelling matches
        // TARGET.
        String normalName = name == null ? "" : name.replace('.', '/');
        String normalTransformed = transformedName == null ? "" : transformedName.replace('.', '/');
        if (!TARGET.equals(normalName) && !TARGET.equals(normalTransformed)) return bytes;

        // Any failure is caught and the original bytes are returned, so a parse error leaves the
        // class unpatched instead of breaking class loading.
        try {
            Result result = patch(bytes);
            System.out.println("[DraconicMinus-FusionPatch] SimpleFusionRecipe: patched " + result.count + " comparison(s).");
            if (result.count == 0) {
                System.out.println("[DraconicMinus-FusionPatch] WARNING: no target comparisons found.");
            }
            return result.bytes;
        } catch (Throwable t) {
            System.err.println("[DraconicMinus-FusionPatch] ERROR while transforming SimpleFusionRecipe");
            t.printStackTrace();
            return bytes;
        }
    }

    /**
     * The matcher reference is added before the lookups. If neither original reference exists, the
     * untouched input comes back with count 0, and the added entries are discarded because
     * withAppendedConstantPool never runs.
     */
    private static Result patch(byte[] in) throws Exception {
        CP cp = new CP(in);
        int matcher = cp.addMethodRef(MATCHER_OWNER, MATCHER_NAME, MATCHER_DESC);
        int itemEq = cp.findMethodRef(ITEM_OWNER, ITEM_NAME, ITEM_DESC);
        int oreEq = cp.findMethodRef(ORE_OWNER, ORE_NAME, ORE_DESC);
        if (itemEq < 0 && oreEq < 0) return new Result(in, 0);

        // Everything after the old pool is copied byte for byte, so cpEndWithNew marks where
        // access_flags begin in out. It is set only by this call, so the call must come first.
        byte[] out = cp.withAppendedConstantPool();
        int count = patchMethods(out, cp.cpEndWithNew, cp, itemEq, oreEq, matcher);
        return new Result(out, count);
    }

    private static int patchMethods(byte[] bytes, int off, CP cp,
                                    int itemEq, int oreEq, int matcher) throws Exception {
        // skip access_flags, this_class, super_class, then the interfaces table
        int p = off + 6;
        // With two interfaces, p advances 2 + 2*2 = 6 bytes.
        p += 2 + u2(bytes, p) * 2;

        int fields = u2(bytes, p); p += 2;
        for (int i = 0; i < fields; i++) p = skipMember(bytes, p);

        int methods = u2(bytes, p); p += 2;
        int patched = 0;
        for (int i = 0; i < methods; i++) {
            // Skips each method's access_flags, name_index and descriptor_index.
            p += 6;
            int attrs = u2(bytes, p); p += 2;
            for (int a = 0; a < attrs; a++) {
                int nameIdx = u2(bytes, p);
                long len = u4(bytes, p + 2);
                int start = p + 6;
                if ("Code".equals(cp.utf8(nameIdx))) {
                    // A Code attribute starts with max_stack (u2), max_locals (u2) and code_length
                    // (u4), so the length sits at +4 and the bytecode at +8.
                    int codeLen = (int) u4(bytes, start + 4);
                    patched += patchCode(bytes, start + 8, codeLen, itemEq, oreEq, matcher);
                }
                // Always advances by the declared attribute length, which also skips exception
                // tables and nested attributes inside Code.
                p = start + (int) len;
            }
        }
        return patched;
    }

    /**
     * Mutates b in place and returns how many call sites were rewritten.
     */
    private static int patchCode(byte[] b, int start, int len, int itemEq, int oreEq, int matcher) {
        int end = start + len;
        int count = 0;
        int p = start;
        while (p < end) {
            int op = b[p] & 0xFF;
            if ((op == Opcodes.INVOKEVIRTUAL || op == Opcodes.INVOKESPECIAL || op == Opcodes.INVOKESTATIC
                    || op == Opcodes.INVOKEINTERFACE || op == Opcodes.INVOKEDYNAMIC) && p + 2 < end) {
                int idx = u2(b, p + 1);
                // A lookup result of -1 never equals a u2 value, so a missing reference simply
                // never matches.
                if ((op == Opcodes.INVOKEVIRTUAL && idx == itemEq) || (op == Opcodes.INVOKESTATIC && idx == oreEq)) {
                    // Both forms are three bytes long and pop two values and push a boolean. No
                    // offsets, branch targets or stack shapes change.
                    b[p] = (byte) Opcodes.INVOKESTATIC;
                    put2(b, p + 1, matcher);
                    count++;
                }
            }
            // Advancing by decoded length keeps the walk on instruction boundaries; a wrong length
            // would make operand bytes be read as opcodes.
            p += insnLen(b, p, start, end);
        }
        return count;
    }

    /**
     * Returns the full byte length of the instruction at p, including the opcode.
     */
    private static int insnLen(byte[] b, int p, int codeStart, int end) {
        int op = b[p] & 0xFF;
        switch (op) {
            // bipush, ldc and newarray each carry one operand byte.
            case 0x10: case 0x12: case 0xBC:
                return 2;
            // Two-byte operands: constant and type indices, 16-bit branch offsets, field access,
            // non-interface invokes and new.
            case 0x11: case 0x13: case 0x14: case 0xBD: case 0xC0: case 0xC1:
            case 0x99: case 0x9A: case 0x9B: case 0x9C: case 0x9D: case 0x9E:
            case 0x9F: case 0xA0: case 0xA1: case 0xA2: case 0xA3: case 0xA4:
            case 0xA5: case 0xA6: case 0xA7: case 0xA8: case 0xC6: case 0xC7:
            case 0xB2: case 0xB3: case 0xB4: case 0xB5: case 0xB6: case 0xB7:
            case 0xB8: case 0xBB:
                return 3;
            // Local-variable loads, stores and ret take a one-byte slot index.
            case 0x15: case 0x16: case 0x17: case 0x18: case 0x19:
            case 0x36: case 0x37: case 0x38: case 0x39: case 0x3A: case 0xA9:
                return 2;
            // invokeinterface and invokedynamic take a pool index plus two extra bytes.
            case 0xB9: case 0xBA:
                return 5;
            case 0xC5:
                return 4;
            case 0x84:
                return 3;
            // wide is 6 bytes when it widens iinc and 4 otherwise. If it is the last byte, it
            // counts as 1 so the loop still ends.
            case 0xC4:
                if (p + 1 >= end) return 1;
                return (b[p + 1] & 0xFF) == 0x84 ? 6 : 4;
            // Example: with the opcode at code offset 5, q is padded to 8. With lo=0 and hi=2 the
            // length is 8+12+12-5 = 27, that is, opcode, two padding bytes, a 12-byte header and
            // three offsets.
            case 0xAA: {
                // operands are aligned to 4 bytes relative to the start of the code array
                int q = p + 1;
                while ((q - codeStart) % 4 != 0) q++;
                // A truncated header consumes the rest of the code, so the caller's loop stops.
                if (q + 12 > end) return end - p;
                int lo = (int) u4(b, q + 4), hi = (int) u4(b, q + 8);
                return (q + 12 + 4 * (hi - lo + 1)) - p;
            }
            case 0xAB: {
                int q = p + 1;
                while ((q - codeStart) % 4 != 0) q++;
                if (q + 8 > end) return end - p;
                // After padding come default and npairs, then npairs pairs of 8 bytes each.
                return (q + 8 + 8 * (int) u4(b, q + 4)) - p;
            }
            // goto_w and jsr_w carry a four-byte offset.
            case 0xC8: case 0xC9:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * Skips a field_info: 6 bytes of access, name and descriptor, then the attribute count, then
     * each attribute's 6-byte header plus its length.
     */
    private static int skipMember(byte[] b, int p) {
        int attrs = u2(b, p + 6);
        p += 8;
        for (int i = 0; i < attrs; i++) p += 6 + (int) u4(b, p + 2);
        return p;
    }

    private static int u2(byte[] b, int p) { return ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF); }
    /**
     * Returns a long so that values above Integer.MAX_VALUE stay non-negative; callers cast to
     * int.
     */
    private static long u4(byte[] b, int p) {
        return ((long) (b[p] & 0xFF) << 24) | ((long) (b[p + 1] & 0xFF) << 16)
                | ((long) (b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }
    /**
     * Writes the low 16 bits big-endian, so v must fit in a u2.
     */
    private static void put2(byte[] b, int p, int v) { b[p] = (byte) (v >>> 8); b[p + 1] = (byte) v; }

    private static final class Result {
        final byte[] bytes;
        final int count;
        Result(byte[] bytes, int count) { this.bytes = bytes; this.count = count; }
    }

    /**
     * Keeps each pool entry as raw bytes starting with its tag. Slot 0 is null because pool
     * indices start at 1. cpEnd is the end of the original pool, and cpEndWithNew is filled in by
     * withAppendedConstantPool.
     */
    static final class CP {
        final byte[] original;
        final ArrayList<byte[]> entries = new ArrayList<byte[]>();
        int cpEnd;
        int cpEndWithNew;

        CP(byte[] in) throws Exception {
            original = in;
            parse();
        }

        void parse() throws Exception {
            // The pool count sits at offset 8, after magic and version, and the entries start at
            // 10.
            int count = u2(original, 8), p = 10;
            entries.add(null);
            for (int i = 1; i < count; i++) {
                int s = p, tag = original[p] & 0xFF;
                switch (tag) {
                    case 1: p += 3 + u2(original, p + 1); break;
                    case 7: case 8: case 16: case 19: case 20: p += 3; break;
                    case 3: case 4: case 9: case 10: case 11: case 12:
                    case 17: case 18: p += 5; break;
                    // long and double take two pool slots. The extra null keeps the size of
                    // entries in step with the pool count.
                    case 5: case 6: p += 9; entries.add(null); break;
                    case 15: p += 4; break;
                    default: throw new IOException("Unknown constant-pool tag " + tag);
                }
                entries.add(Arrays.copyOfRange(original, s, p));
                // Skips the second slot in the loop counter as well.
                if (tag == 5 || tag == 6) i++;
            }
            cpEnd = p;
        }

        String utf8(int i) {
            byte[] e = entries.get(i);
            // Returns null for empty or non-Utf8 slots, which lets callers test before comparing.
            if (e == null || (e[0] & 0xFF) != 1) return null;
            int l = u2(e, 1);
            return new String(e, 3, l, StandardCharsets.UTF_8);
        }

        int className(int classIdx) { return u2(entries.get(classIdx), 1); }
        int[] pair(int idx) { byte[] e = entries.get(idx); return new int[] { u2(e, 1), u2(e, 3) }; }

        int findUtf(String v) {
            // Linear scan in which the first matching index wins.
            for (int i = 1; i < entries.size(); i++) if (utf8(i) != null && utf8(i).equals(v)) return i;
            return -1;
        }

        /**
         * Reuses an existing Utf8 entry with the same text, and otherwise appends a new one with a
         * two-byte length.
         */
        int addUtf(String v) {
            int f = findUtf(v);
            if (f >= 0) return f;
            byte[] d = v.getBytes(StandardCharsets.UTF_8);
            byte[] e = new byte[3 + d.length];
            e[0] = 1; e[1] = (byte) (d.length >>> 8); e[2] = (byte) d.length;
            System.arraycopy(d, 0, e, 3, d.length);
            entries.add(e);
            return entries.size() - 1;
        }

        /**
         * Looks for an existing Class entry that points at the name's Utf8 index before appending
         * a new one.
         */
        int addClass(String internalName) {
            int nameIdx = addUtf(internalName);
            for (int i = 1; i < entries.size(); i++) {
                byte[] e = entries.get(i);
                if (e != null && (e[0] & 0xFF) == 7 && u2(e, 1) == nameIdx) return i;
            }
            byte[] e = new byte[] { 7, (byte) (nameIdx >>> 8), (byte) nameIdx };
            entries.add(e);
            return entries.size() - 1;
        }

        int addNameType(String name, String desc) {
            int ni = addUtf(name), di = addUtf(desc);
            for (int i = 1; i < entries.size(); i++) {
                byte[] e = entries.get(i);
                if (e != null && (e[0] & 0xFF) == 12 && u2(e, 1) == ni && u2(e, 3) == di) return i;
            }
            byte[] e = new byte[] { 12, (byte) (ni >>> 8), (byte) ni, (byte) (di >>> 8), (byte) di };
            entries.add(e);
            return entries.size() - 1;
        }

        /**
         * Every step reuses existing entries, so if the pool already holds this reference nothing
         * is appended.
         */
        int addMethodRef(String owner, String name, String desc) {
            int ci = addClass(owner), ti = addNameType(name, desc);
            for (int i = 1; i < entries.size(); i++) {
                byte[] e = entries.get(i);
                if (e != null && (e[0] & 0xFF) == 10 && u2(e, 1) == ci && u2(e, 3) == ti) return i;
            }
            byte[] e = new byte[] { 10, (byte) (ci >>> 8), (byte) ci, (byte) (ti >>> 8), (byte) ti };
            entries.add(e);
            return entries.size() - 1;
        }

        /**
         * Considers only Methodref entries (tag 10), resolving the class and NameAndType through
         * their Utf8 texts; returns -1 when none matches.
         */
        int findMethodRef(String owner, String name, String desc) {
            for (int i = 1; i < entries.size(); i++) {
                byte[] e = entries.get(i);
                if (e == null || (e[0] & 0xFF) != 10) continue;
                int[] p = pair(i);
                byte[] clazz = entries.get(p[0]);
                if (clazz == null || (clazz[0] & 0xFF) != 7) continue;
                String cls = utf8(u2(clazz, 1));
                byte[] nt = entries.get(p[1]);
                if (nt == null || (nt[0] & 0xFF) != 12) continue;
                String n = utf8(u2(nt, 1)), d = utf8(u2(nt, 3));
                if (owner.equals(cls) && name.equals(n) && desc.equals(d)) return i;
            }
            return -1;
        }

        byte[] withAppendedConstantPool() {
            // Slot 0 is counted, so the size equals the class-file constant_pool_count, which is
            // one more than the number of entries.
            int count = entries.size();
            ByteArrayOutputStream out = new ByteArrayOutputStream(original.length + 512);
            out.write(original, 0, 8);
            out.write((count >>> 8) & 0xFF);
            out.write(count & 0xFF);
            for (int i = 1; i < entries.size(); i++) {
                byte[] e = entries.get(i);
                if (e != null) out.write(e, 0, e.length);
            }
            // The rest of the class follows unchanged, starting at access_flags.
            out.write(original, cpEnd, original.length - cpEnd);
            cpEndWithNew = 10;
            for (int i = 1; i < entries.size(); i++) {
                byte[] e = entries.get(i);
                if (e != null) cpEndWithNew += e.length;
            }
            return out.toByteArray();
        }
    }
}
