// Stand-in for Matisse (zhihu) written for this project: the image engine this app passes in.
package com.zhihu.matisse.engine.impl;

/**
 * Accepted by {@code SelectionCreator.imageEngine}. The stand-in picker is the system's, which
 * draws its own thumbnails, so nothing is loaded through this engine.
 */
public class GlideEngine {
}
