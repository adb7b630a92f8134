// Stand-in for launchwrapper's Launch together with FML's coremod discovery: builds the LaunchClassLoader over
// the class path, starts each coremod named by a jar manifest's FMLCorePlugin line, registers its transformers
// and runs the game's main class through the loader.
package net.minecraft.launchwrapper;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Launch {
    public static LaunchClassLoader classLoader;

    public static void main(String[] args) throws Exception {
        List<File> classPath = new ArrayList<File>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) classPath.add(new File(entry));
        }
        URL[] urls = new URL[classPath.size()];
        for (int i = 0; i < urls.length; i++) urls[i] = classPath.get(i).toURI().toURL();
        classLoader = new LaunchClassLoader(urls);
        Thread.currentThread().setContextClassLoader(classLoader);

        for (File file : classPath) {
            if (!file.isFile()) continue;
            String plugin;
            try (JarFile jar = new JarFile(file)) {
                Manifest manifest = jar.getManifest();
                plugin = manifest == null ? null : manifest.getMainAttributes().getValue("FMLCorePlugin");
            }
            if (plugin == null) continue;
            IFMLLoadingPlugin coreMod = (IFMLLoadingPlugin) Class.forName(plugin, true, classLoader).newInstance();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("coremodLocation", file);
            coreMod.injectData(data);
            String[] transformers = coreMod.getASMTransformerClass();
            if (transformers == null) continue;
            for (String transformer : transformers) classLoader.registerTransformer(transformer);
        }

        // The main class is the first argument here; launchwrapper's Launch takes it from the
        // tweakers' launch target.
        Class<?> game = Class.forName(args[0], false, classLoader);
        game.getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
