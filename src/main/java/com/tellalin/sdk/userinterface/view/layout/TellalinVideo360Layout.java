/*
 * Swaps the parent video layout's surface for an OpenGL GLSurfaceView. Each getSurfaceView call
 * creates a new surface and overwrites the inherited surfaceView field.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

public class TellalinVideo360Layout extends TellalinVideoLayout {

	public TellalinVideo360Layout(Context context) {
		super(context);
	}

	@Override
	public SurfaceView getSurfaceView() {
		surfaceView = new GLSurfaceView(context);
		return surfaceView;
	}
}
