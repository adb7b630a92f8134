package com.tornelix.fusionpatch;

import net.minecraft.launchwrapper.Launch;

import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class inside the game: the game is started through Launch as a player starts it, and the
 * class is loaded by its LaunchClassLoader, so every game class that the tests touch is the patched one.
 */
public class InGame extends BlockJUnit4ClassRunner {
    public InGame(Class<?> testClass) throws Exception {
        super(start(testClass));
    }

    private static Class<?> start(Class<?> testClass) throws Exception {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            Launch.main(new String[]{Idle.class.getName()});
        } finally {
            Thread.currentThread().setContextClassLoader(context);
        }
        // JUnit must be the runner's own, or the loaded class's annotations are not seen.
        Launch.classLoader.addClassLoaderExclusion("org.junit.");
        Launch.classLoader.addClassLoaderExclusion("org.hamcrest.");
        return Class.forName(testClass.getName(), true, Launch.classLoader);
    }

    /** A game main that returns at once. */
    public static class Idle {
        public static void main(String[] args) {
        }
    }
}
