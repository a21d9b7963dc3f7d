/*
 * Drives the app from the attachments tab down to its first attachment, presses the 3D button and
 * checks that the started intent names ModelViewer. It then starts the viewer with that same
 * intent and checks the surface view and the vertex and triangle arrays it built from the asset.
 */
package ch.galnovio.androidapp.jpct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.widget.ListView;

import ch.galnovio.androidapp.AppDriver;
import ch.galnovio.androidapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelViewerTest {

	@Test
	public void attachmentsThreeDButtonShowsTheModelFromTheAsset() {
		AppDriver app = new AppDriver();
		// The tab is an ActivityGroup, so its shown screen is reached below through
		// getCurrentActivity.
		Activity attachments = app.openTab(1);
		ListView list = AppDriver.find(attachments, ListView.class);
		AppDriver.click(list, 0); // Overview
		AppDriver.click(list, 0); // first category
		AppDriver.click(list, 0); // first attachment

		((ActivityGroup) attachments).getCurrentActivity().findViewById(R.id.attachment_detail_view3d).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(ModelViewer.class.getName(), intent.getComponent().getClassName());

		// Reusing the started intent gives the viewer every extra the button put in it; setup runs
		// the lifecycle through to resumed.
		ModelViewer viewer = Robolectric.buildActivity(ModelViewer.class, intent).setup().get();
		assertTrue(AppDriver.find(viewer, GLSurfaceView.class) != null);
		// the asset's block: 8 vertices, 6 square faces cut into 12 triangles
		assertEquals(8 * 3, viewer.mVertices.length);
		// Three shorts per triangle: 12 triangles give 36 indices, as 8 vertices of three floats
		// give 24.
		assertEquals(12 * 3, viewer.mTriangles.length);
		assertEquals(-1.0f, viewer.mVertices[0], 0f);
		// "f 1 4 3 2" counts from 1 and is cut into a fan from its first corner
		assertArrayEquals(new short[] { 0, 3, 2, 0, 2, 1 }, Arrays.copyOf(viewer.mTriangles, 6));
	}
}
