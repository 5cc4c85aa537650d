// Stand-in for CameraX's deferrable surface under another name (camerasurface).
package camerasurface

typealias SurfaceHandle = camerabase.DeferredSurface
