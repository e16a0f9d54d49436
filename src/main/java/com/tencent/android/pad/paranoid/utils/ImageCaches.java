/*
 * Groups the Cache marker interface with SimpleCache, its only implementation in this code.
 */
package com.tencent.android.pad.paranoid.utils;

/** Caches of images. Nothing reads or fills them yet, so they have no members. */
public class ImageCaches {

	public interface Cache {
	}

	public static class SimpleCache implements Cache {
	}
}
