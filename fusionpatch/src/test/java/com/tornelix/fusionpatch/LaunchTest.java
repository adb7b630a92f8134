/*
 * Starts the game through Launch with the idle main and checks that the coremod is picked up, that
 * it prints its loaded message, and that exactly nine transformers get registered. Each
 * transformer must be loaded by LaunchClassLoader itself and listed in the order
 * LoadingPlugin.getASMTransformerClass gives. Standard output is captured only during Launch.main
 * and restored in finally.
 */
package com.tornelix.fusionpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void j1CoreModIsFoundByItsManifestAndRegistersItsNineTransformersInOrder() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Launch.main(new String[]{InGame.Idle.class.getName()});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("CoreMod loaded"));

        List<String> registered = new ArrayList<String>();
        for (Object transformer : Launch.classLoader.getTransformers()) {
            assertTrue(transformer instanceof IClassTransformer);
            // The same loader means each transformer class was loaded inside the launched game,
            // not by the test's own class loader.
            assertSame(Launch.classLoader, transformer.getClass().getClassLoader());
            registered.add(transformer.getClass().getName());
        }
        assertEquals(9, registered.size());
        assertEquals(Arrays.asList(new LoadingPlugin().getASMTransformerClass()), registered);
    }
}
