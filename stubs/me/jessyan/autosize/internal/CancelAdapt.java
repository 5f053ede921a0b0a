/* Stand-in for AndroidAutoSize's CancelAdapt: written from this app's callers; a marker interface. */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
