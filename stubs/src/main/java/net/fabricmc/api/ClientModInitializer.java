// Stand-in for Fabric Loader's client entry point, which the loader creates from fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
