// Stand-in for the template engine's image request details: the wanted size (-1 when free), whether
// to keep the image's own size, and how often an animation loops.
package com.zenlafen.image;

public class ImageInfo {
    public int width = -1;
    public int height = -1;
    public boolean noResize;
    public int loopCount = -1;
}
