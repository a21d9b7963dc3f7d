package ch.galnovio.androidapp.jpct;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the attachment's 3D model and turns it with a drag. It draws with Android's own OpenGL ES
 * API: jPCT-AE, the engine this package is named after, is served by no registry.
 */
public class ModelViewer extends Activity {
	/** A Wavefront OBJ file in the assets; only its v and f lines are read. */
	private static final String MODEL_ASSET = "model/attachment.obj";

	// the model: x, y, z of each vertex, and three vertex indices for each triangle
	float[] mVertices;
	short[] mTriangles;

	GLSurfaceView mGLView;
	private float mAngleX = 20;
	private float mAngleY = 30;
	private float mLastX;
	private float mLastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			readModel();
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + MODEL_ASSET, e);
		}

		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(new ModelRenderer());
		setContentView(mGLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mAngleY += (event.getX() - mLastX) / 2;
			mAngleX += (event.getY() - mLastY) / 2;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	/**
	 * Faces with more than three corners are cut into a fan of triangles. OBJ counts vertices
	 * from 1, and "f 1/1/1" style corners keep only the vertex index.
	 */
	private void readModel() throws IOException {
		List<Float> vertices = new ArrayList<Float>();
		List<Short> triangles = new ArrayList<Short>();

		BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(MODEL_ASSET)));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("v")) {
				for (int i = 1; i <= 3; i++) {
					vertices.add(Float.parseFloat(parts[i]));
				}
			} else if (parts[0].equals("f")) {
				for (int i = 3; i < parts.length; i++) {
					triangles.add(corner(parts[1]));
					triangles.add(corner(parts[i - 1]));
					triangles.add(corner(parts[i]));
				}
			}
		}
		reader.close();

		mVertices = new float[vertices.size()];
		for (int i = 0; i < mVertices.length; i++) {
			mVertices[i] = vertices.get(i);
		}
		mTriangles = new short[triangles.size()];
		for (int i = 0; i < mTriangles.length; i++) {
			mTriangles[i] = triangles.get(i);
		}
	}

	private static short corner(String part) {
		return (short) (Integer.parseInt(part.split("/")[0]) - 1);
	}

	/**
	 * Each vertex is coloured by its position, so the sides show apart without lighting.
	 */
	private class ModelRenderer implements GLSurfaceView.Renderer {
		private FloatBuffer mVertexBuffer;
		private FloatBuffer mColorBuffer;
		private ShortBuffer mIndexBuffer;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			float[] colors = new float[mVertices.length / 3 * 4];
			for (int i = 0; i < mVertices.length / 3; i++) {
				for (int c = 0; c < 3; c++) {
					colors[i * 4 + c] = 0.3f + (mVertices[i * 3 + c] > 0 ? 0.6f : 0f);
				}
				colors[i * 4 + 3] = 1f;
			}
			mVertexBuffer = floatBuffer(mVertices);
			mColorBuffer = floatBuffer(colors);
			mIndexBuffer = ByteBuffer.allocateDirect(mTriangles.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			mIndexBuffer.put(mTriangles).position(0);

			gl.glClearColor(0.12f, 0.16f, 0.19f, 1f);
			gl.glEnable(GL10.GL_DEPTH_TEST);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			float ratio = (float) width / height;
			gl.glFrustumf(-ratio, ratio, -1, 1, 2, 10);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, -5);
			gl.glRotatef(mAngleX, 1, 0, 0);
			gl.glRotatef(mAngleY, 0, 1, 0);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, mTriangles.length, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		}

		private FloatBuffer floatBuffer(float[] values) {
			FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			fb.put(values).position(0);
			return fb;
		}
	}
}
