// Stand-in for launchwrapper's IClassTransformer: the class transformer type that the LaunchClassLoader runs.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
