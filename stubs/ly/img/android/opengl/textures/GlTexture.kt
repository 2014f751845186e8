// Stand-in for the OpenGL texture of the editor's renderer, a host that is not rebuilt here:
// it keeps the bitmap put into it and makes no GL calls.
package ly.img.android.opengl.textures

import android.graphics.Bitmap

class GlTexture(val bitmap: Bitmap)
