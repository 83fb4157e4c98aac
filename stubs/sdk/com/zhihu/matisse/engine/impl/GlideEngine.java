// Stand-in written for this project for Matisse's GlideEngine: the thumbnail loader of Matisse's own
// picker grid. The stand-in hands picking to the system picker, which draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
