// Stand-in for FML's IFMLLoadingPlugin: the coremod entry point, with the members that the launcher calls.
package cpw.mods.fml.relauncher;

import java.util.Map;

public interface IFMLLoadingPlugin {
    String[] getASMTransformerClass();

    void injectData(Map<String, Object> data);
}
