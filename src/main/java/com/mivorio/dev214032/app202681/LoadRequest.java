/*
 * One queued asset load: the path to read and the callback that receives the drawable.
 */
package com.mivorio.dev214032.app202681;

final class LoadRequest {
    public String path;
    public DrawableCallback callback;
    final ImageLoader owner;

    LoadRequest(ImageLoader owner) {
        this.owner = owner;
    }
}
