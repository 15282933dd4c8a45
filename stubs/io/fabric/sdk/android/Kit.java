// Stand-in for Fabric (no registry here serves it): a kit handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
