// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): a component started by Fabric.with. Fabric
// is retired; the kits in this build only keep what the app gives them.
package io.fabric.sdk.android;

public abstract class Kit {
}
