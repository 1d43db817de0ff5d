/*
 * Renders a smoothly coloured cube that spins on two axes, using fixed-function OpenGL ES 1.0
 * arrays. The constructor fills direct buffers once, onSurfaceChanged sets the projection, and
 * each onDrawFrame draws with the current angle and then advances it.
 */
package com.tools.runin;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a cube with one colour per corner that turns a little on every frame, for the Graphic_3D
 * item. With a translucent background the clear colour has alpha 0.
 */
public class CubeRenderer implements GLSurfaceView.Renderer {
	private boolean mTranslucentBackground;
	private float mAngle;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mColorBuffer;
	private ByteBuffer mIndexBuffer;

	public CubeRenderer(boolean useTranslucentBackground) {
		mTranslucentBackground = useTranslucentBackground;
		// There are eight corners of a cube with side 2 centred on the origin, given as x, y, z
		// each; index i in the index list means corner i here.
		float vertices[] = {
				-1, -1, -1,   1, -1, -1,   1, 1, -1,   -1, 1, -1,
				-1, -1, 1,    1, -1, 1,    1, 1, 1,    -1, 1, 1 };
		// There is one RGBA colour per corner, in the same order as the corners. GL_SMOOTH blends
		// them across each face.
		float colors[] = {
				0, 0, 0, 1,   1, 0, 0, 1,   1, 1, 0, 1,   0, 1, 0, 1,
				0, 0, 1, 1,   1, 0, 1, 1,   1, 1, 1, 1,   0, 1, 1, 1 };
		// Two triangles for each of the six faces.
		byte indices[] = {
				0, 1, 2,  0, 2, 3,   4, 5, 6,  4, 6, 7,
				0, 1, 5,  0, 5, 4,   3, 2, 6,  3, 6, 7,
				0, 3, 7,  0, 7, 4,   1, 2, 6,  1, 6, 5 };
		mVertexBuffer = toFloatBuffer(vertices);
		mColorBuffer = toFloatBuffer(colors);
		// Index bytes need no byte order. The position is reset so that glDrawElements reads from
		// the first index.
		mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);
	}

	/**
	 * A float takes 4 bytes, and the GL pointer calls read direct buffers in native order.
	 * Resetting the position after put makes GL start at element 0 instead of the end.
	 */
	private static FloatBuffer toFloatBuffer(float[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		if (mTranslucentBackground) {
			gl.glClearColor(0, 0, 0, 0);
		} else {
			gl.glClearColor(0, 0, 0, 1);
		}
		gl.glShadeModel(GL10.GL_SMOOTH);
		// The depth test hides back faces behind front ones. It relies on the depth buffer being
		// cleared every frame in onDrawFrame.
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// The 0-height guard avoids dividing by zero. For example, 1080x1920 gives a ratio of
		// 0.5625, so x spans ±0.5625 at the near plane (1), and the far plane is 10.
		float ratio = (float) width / (height == 0 ? 1 : height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Moving the cube 5 units back keeps its corners, at most √3 ≈ 1.73 from its centre,
		// between depths 3.27 and 6.73, inside the 1–10 frustum.
		gl.glTranslatef(0, 0, -5);
		gl.glRotatef(mAngle, 0, 1, 0);
		gl.glRotatef(mAngle * 0.5f, 1, 0, 0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		// 36 indices make 12 triangles, which is 2 for each of the 6 faces, and match the length
		// of the index array.
		gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

		// At 1.5 degrees per frame, one full turn about y takes 240 frames, and the x axis turns
		// at half that rate.
		mAngle += 1.5f;
	}
}
