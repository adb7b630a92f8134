/*
 * Rewrites CodeChickenLib's CCRenderState class bytes at load time so that its no-argument
 * constructor becomes public, using no bytecode library. patch walks the raw class file layout by
 * hand and changes only the two access-flag bytes of that constructor. transform filters by class
 * name, patches a copy of the bytes, and falls back to the input if anything throws. u2, u4 and
 * put2 read and write big-endian values, while skipMember and skipAttr step over structures whose
 * contents are not needed.
 */
package com.tornelix.fusionpatch;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.Opcodes;

public class CCRenderStateTransformer implements IClassTransformer
{
    /**
     * Internal-name form with slashes; transform converts both incoming names to this form before
     * comparing.
     */
    private static final String TARGET = "codechicken/lib/render/CCRenderState";

    @Override
    public byte[] transform(String name, String transformedName, byte[] classBytes)
    {
        if (classBytes == null)
        {
            return null;
        }

        // Either the raw or the transformed name may match. A null name becomes the empty string,
        // so equals never sees null.
        String className = name == null ? "" : name.replace('.', '/');
        String transformedClassName = transformedName == null ? "" : transformedName.replace('.', '/');
        if (!TARGET.equals(className) && !TARGET.equals(transformedClassName))
        {
            return classBytes;
        }

        try
        {
            // Works on a copy, so the array passed in is never written, and the catch can return
            // it as it came.
            byte[] patched = classBytes.clone();
            if (patch(patched))
            {
                System.out.println("[DraconicMinus-FusionPatch] CodeChickenLib CCRenderState() made public.");
            }
            else
            {
                System.out.println("[DraconicMinus-FusionPatch] WARNING: CCRenderState() constructor not found.");
            }
            // Returned even when patch found nothing, in which case it holds the same bytes as the
            // input.
            return patched;
        }
        catch (Throwable e)
        {
            System.err.println("[DraconicMinus-FusionPatch] ERROR patching CCRenderState");
            e.printStackTrace();
            return classBytes;
        }
    }

    /**
     * Returns true after patching the first method named <init> with descriptor ()V. Returns false
     * if no such method exists, or if the constant pool holds a tag this switch does not know,
     * since every later offset would then be unknown.
     */
    private static boolean patch(byte[] bytes)
    {
        // Constant pool count follows magic and version
        int pos = 8;
        int constantCount = u2(bytes, pos);
        pos += 2;

        // Indexed by constant-pool index, which starts at 1. Only UTF-8 entries are filled, so
        // other slots stay null and the string comparisons below are false for them.
        String[] utf8 = new String[constantCount];
        for (int index = 1; index < constantCount; index++)
        {
            switch (bytes[pos++] & 0xff)
            {
                case 1:
                    // A UTF-8 entry is a two-byte length followed by that many bytes, e.g. 00 06
                    // and then the six bytes of <init>.
                    int length = u2(bytes, pos);
                    pos += 2;
                    try
                    {
                        utf8[index] = new String(bytes, pos, length, "UTF-8");
                    }
                    catch (Exception e)
                    {
                        utf8[index] = "";
                    }
                    pos += length;
                    break;

                // These tags carry a fixed payload after the tag byte: two bytes here, four for
                // the next group and three for tag 15.
                case 7:
                case 8:
                case 16:
                    pos += 2;
                    break;

                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                    pos += 4;
                    break;

                case 5:
                case 6:
                    // Long and double entries take two pool slots
                    pos += 8;
                    index++;
                    break;

                case 15:
                    pos += 3;
                    break;

                // Any other tag has an unknown size, so parsing stops rather than reading from a
                // wrong offset.
                default:
                    return false;
            }
        }

        // Skip access flags, this class and super class
        pos += 6;
        // Each interface entry is a two-byte index, so e.g. three interfaces skip 2 + 6 = 8 bytes.
        int interfacesCount = u2(bytes, pos);
        pos += 2 + interfacesCount * 2;

        int fieldCount = u2(bytes, pos);
        pos += 2;
        for (int f = 0; f < fieldCount; f++)
        {
            pos = skipMember(bytes, pos);
        }

        int methodCount = u2(bytes, pos);
        pos += 2;
        for (int m = 0; m < methodCount; m++)
        {
            // Kept so that the access flags, the first two bytes of the method entry, can be
            // rewritten after the header has been read.
            int methodStart = pos;
            int accessFlags = u2(bytes, pos);
            pos += 2;
            int nameIndex = u2(bytes, pos);
            pos += 2;
            int descriptionIndex = u2(bytes, pos);
            pos += 2;
            int attrCount = u2(bytes, pos);
            pos += 2;

            // For example 0x0002 becomes 0x0001, and flags such as static are kept.
            if ("<init>".equals(utf8[nameIndex]) && "()V".equals(utf8[descriptionIndex]))
            {
                // Clear private/protected and set public
                put2(bytes, methodStart, (accessFlags & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC);
                // Stops at the first match, and the rest of the class is not parsed.
                return true;
            }

            for (int a = 0; a < attrCount; a++)
            {
                pos = skipAttr(bytes, pos);
            }
        }

        return false;
    }

    /**
     * Skips a field entry: six bytes of flags, name index and descriptor index, then the attribute
     * count and each attribute.
     */
    private static int skipMember(byte[] b, int i)
    {
        i += 6;
        int attrCount = u2(b, i);
        i += 2;
        for (int a = 0; a < attrCount; a++)
        {
            i = skipAttr(b, i);
        }
        return i;
    }

    private static int skipAttr(byte[] b, int i)
    {
        // An attribute is a two-byte name index, a four-byte length and that many bytes. For
        // example, a length of 10 read at i returns i + 16.
        return i + 6 + (int) u4(b, i + 2);
    }

    private static int u2(byte[] b, int i)
    {
        // Big-endian unsigned value: bytes 0x01 0x2C give 300.
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    private static long u4(byte[] b, int i)
    {
        // Built as a long so that lengths above Integer.MAX_VALUE stay non-negative until skipAttr
        // casts them to int.
        return ((long) (b[i] & 0xff) << 24) | ((long) (b[i + 1] & 0xff) << 16)
            | ((long) (b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }

    private static void put2(byte[] b, int i, int value)
    {
        // Writes the high byte first, matching the order in which u2 reads.
        b[i] = (byte) (value >>> 8);
        b[i + 1] = (byte) value;
    }
}
